/*
 * Drives the arrhythmia results screen with Robolectric. The static ArrResult fields are set
 * before the activity is built, so the screen reads them during setup. The test checks which
 * result rows are visible and which time each one shows. It then checks that a click on the
 * content only shows a hint, while a touch below and to the left of the content finishes the
 * activity.
 */
package com.synevo.haier.activity.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.mindray.ecgpatch.ArrResult;
import com.synevo.haier.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class MindrayArrResultsTest extends ServerTestBase {

	@After
	public void clearResults() {
		// These fields are static and outlive a single test, so they are nulled after each one;
		// otherwise a later test would start with these results already set.
		ArrResult.fch = null;
		ArrResult.tb = null;
		ArrResult.zhchxb = null;
	}

	/** Set results show the first time of each, the rest stay hidden; a touch outside closes it. */
	@Test
	public void showsSetResultsAndClosesOnOutsideTouch() {
		// Two comma-separated times are set, but only the first, 10:01, is expected in row 6; rows
		// whose field is left unset, such as 0 and 10, stay GONE.
		ArrResult.fch = "10:01,10:05";
		ArrResult.tb = "11:30";
		ArrResult.zhchxb = "12:00";
		MindrayArrResults a = Robolectric.buildActivity(MindrayArrResults.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.arr_result_layout_6).getVisibility());
		assertEquals("10:01", ((TextView) a.findViewById(R.id.arr_result_time_6)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.arr_result_layout_9).getVisibility());
		assertEquals("11:30", ((TextView) a.findViewById(R.id.arr_result_time_9)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.arr_result_layout_0).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.arr_result_layout_10).getVisibility());
		assertEquals("12:00", ((TextView) a.findViewById(R.id.arr_result_time_11)).getText().toString());

		// A click inside the content view only toasts the hint and must not finish the activity.
		a.findViewById(R.id.mindray_arr_result_layout).performClick();
		assertEquals("提示：点击窗口外部关闭窗口！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		long t = SystemClock.uptimeMillis();
		View content = a.findViewById(R.id.mindray_arr_result_layout);
		// An x of -20 and a y 50 pixels past the content's height put this down event outside the
		// content view's bounds.
		MotionEvent outside = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -20, content.getHeight() + 50, 0);
		a.dispatchTouchEvent(outside);
		assertTrue(a.isFinishing());
	}
}
