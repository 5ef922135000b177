/*
 * Checks that the knowledge screen loads the test server's knowledge page into its WebView and
 * that back starts the home screen. The screen requests and loads after delays on the paused main
 * looper, so the wait advances that looper in 100 ms steps until the WebView reports a loaded URL.
 */
package com.synevo.haier.activity.kangfu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;

@RunWith(RobolectricTestRunner.class)
public class KangFuZhiShiActivityTest extends ServerTestBase {

	/** The page whose URL html5Healthknowledge returns is loaded; back goes home. */
	@Test
	public void loadsKnowledgePageAndBackGoesHome() {
		KangFuZhiShiActivity activity = Robolectric.buildActivity(KangFuZhiShiActivity.class).setup().get();
		WebView webview = activity.findViewById(R.id.webview);
		await(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen asks and loads after 100 ms each
			return shadowOf(webview).getLastLoadedUrl() != null;
		});
		// The expected URL is the test server's base URL plus the page path, so it is the server's
		// reply that names the page.
		assertEquals(server.baseUrl() + "pages/knowledge.html", shadowOf(webview).getLastLoadedUrl());
		activity.onBackPressed();
		assertEquals(NewTodayMeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
