/*
 * Tests the list of plans the logged-in user has not completed. Plans are saved directly to the
 * database with various owners and statuses. Rows are swiped with synthetic touch events, and each
 * action's confirm dialog is accepted through ok(). The list count is checked against the database
 * row count, so a missed delete or an extra delete shows up. When logged out, the list is empty
 * and clearing deletes nothing.
 */
package com.synevo.haier.activity.sports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.swipemenulistview.SwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class NotCompTaskActivityTest extends ServerTestBase {

	/**
	 * Only status 0 and 1 plans of the logged-in phone appear in the list. Status 0 shows the
	 * not-started layout and status 1 the in-progress layout.
	 */
	private static HealthPlanBean plan(String tel, String name, int status) {
		HealthPlanBean p = new HealthPlanBean();
		p.setUserPhone(tel);
		p.setPlanName(name);
		p.setStatus(status);
		return p;
	}

	/**
	 * Dispatches one event at the current uptime, then idles the looper so scroll work posted by
	 * the list runs before the next event.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The confirm button lives in the dialog's custom layout, so it is looked up through the
	 * window.
	 */
	private static void ok() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.ok_button).performClick();
	}

	/** The user's plans not done are listed; swipe → 忽略 → OK removes one; the clear icon removes the rest of them. */
	@Test
	public void ignoreOneThenClearAll() throws Exception {
		// Without a login the list refuses to load, as loggedOutIsRefused checks.
		logIn();
		DbUtils db = DbUtils.create(context);
		List<HealthPlanBean> plans = new ArrayList<>();
		plans.add(plan("13800000000", "步行30分钟", 0));
		plans.add(plan("13800000000", "服用阿司匹林", 1));
		plans.add(plan("13800000000", "慢跑", 2));
		plans.add(plan("13900000000", "别人的计划", 0));
		db.saveAll(plans);

		NotCompTaskActivity activity = Robolectric.buildActivity(NotCompTaskActivity.class).setup().get();
		SwipeMenuListView list = activity.findViewById(R.id.swipeMenuListView);
		shadowOf(Looper.getMainLooper()).idle();
		// Of the four plans, only two are listed: the status 2 plan and the other phone's plan are
		// left out.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.not_start_status_layout).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ing_status_layout).getVisibility());

		// Touches at the vertical middle of the first row.
		float y = first.getTop() + first.getHeight() / 2f;
		// Drags from 10 px to 400 px inside the right edge, a 390 px leftward swipe that opens the
		// row's menu.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 400, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 400, y);
		// The opened menu is the row's second child, and its first child is the ignore item.
		View menuItem = ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0);
		assertEquals("忽略", ((TextView) menuItem).getText().toString());
		assertEquals(true, first.getScrollX() > 0);
		menuItem.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("步行30分钟", ((TextView) dialog.getWindow().findViewById(R.id.message)).getText().toString());
		ok();
		assertEquals(1, list.getAdapter().getCount());
		// Ignoring deletes the plan from the database: four rows become three.
		assertEquals(3, db.findAll(HealthPlanBean.class).size());

		activity.findViewById(R.id.clear_icon_imageview).performClick();
		ok();
		assertEquals(0, list.getAdapter().getCount());
		// Clearing deletes only the one remaining listed plan. The status 2 plan and the other
		// user's plan stay, leaving two rows.
		assertEquals(2, db.findAll(HealthPlanBean.class).size());
	}

	/** Logged out, the list stays empty and says why; the clear icon + OK deletes nothing. */
	@Test
	public void loggedOutIsRefused() throws Exception {
		DbUtils db = DbUtils.create(context);
		db.saveOrUpdate(plan("13800000000", "步行30分钟", 0));
		NotCompTaskActivity activity = Robolectric.buildActivity(NotCompTaskActivity.class).setup().get();
		assertEquals("先登录才可查看未完成运动记录!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((SwipeMenuListView) activity.findViewById(R.id.swipeMenuListView)).getAdapter().getCount());
		activity.findViewById(R.id.clear_icon_imageview).performClick();
		ok();
		// The plan saved before the screen opened is still the only row.
		assertEquals(1, db.findAll(HealthPlanBean.class).size());
	}
}
