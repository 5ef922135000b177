package com.synevo.haier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;

/** The screens nothing in the app starts, opened directly. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest extends ServerTestBase {

	/** The sweep starts on scan_imageview and turns round every 2 s with the other picture, until the screen closes. */
	@Test
	public void scanIngRunsItsSweep() {
		ActivityController<ScanIngActivity> controller = Robolectric.buildActivity(ScanIngActivity.class).setup();
		ScanIngActivity activity = controller.get();
		ImageView scan = activity.findViewById(R.id.scan_imageview);
		ShadowLooper.idleMainLooper();
		Animation first = scan.getAnimation();
		assertNotNull(first);
		assertEquals(View.VISIBLE, scan.getVisibility());
		assertEquals(R.drawable.scanning, shadowOf(scan.getBackground()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNotSame(first, scan.getAnimation());
		assertEquals(R.drawable.scanning_1, shadowOf(scan.getBackground()).getCreatedFromResId());
		controller.pause().stop().destroy();
		Animation last = scan.getAnimation();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertSame(last, scan.getAnimation());
	}

	/** On first focus it shares through ShareSDK; with no WeChat client the error comes back to its handler. */
	@Test
	public void testActivitySharesAndHandlesTheAnswer() {
		Robolectric.buildActivity(TestActivity.class).setup().windowFocusChanged(true);
		await(() -> ShadowToast.shownToastCount() == 1);
		// The handler knows success and cancel only: the error's toast is empty.
		assertEquals("", ShadowToast.getTextOfLatestToast());
	}
}
