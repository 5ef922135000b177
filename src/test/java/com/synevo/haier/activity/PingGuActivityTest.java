package com.synevo.haier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class PingGuActivityTest extends ServerTestBase {

	/** The page whose URL html5HealthReport returns is loaded; back in the title bar closes. */
	@Test
	public void loadsAssessmentPage() {
		PingGuActivity activity = Robolectric.buildActivity(PingGuActivity.class).setup().get();
		WebView webview = activity.findViewById(R.id.webview);
		await(() -> shadowOf(webview).getLastLoadedUrl() != null);
		assertEquals(server.baseUrl() + "pages/assessment.html", shadowOf(webview).getLastLoadedUrl());
		activity.findViewById(R.id.left_imageview).performClick();
		assertTrue(activity.isFinishing());
	}
}
