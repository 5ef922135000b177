/*
 * Checks the health plan list and detail screens, with two plans set up through
 * NewTodayMeActivityTest.loginWithTwoPlans. Rows are read by asking the adapter for fresh views,
 * and context menus are opened by measuring and laying out the ListView by hand so that child rows
 * exist. Alarm scheduling is checked through ShadowAlarmManager. An offline pass points the server
 * key at an unreachable address, so the list must fill from the local database instead.
 */
package com.synevo.haier.activity.healthplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.heartbeat.HC_HeartBeatStartActivity;
import com.synevo.haier.activity.todayme.NewTodayMeActivityTest;
import com.synevo.haier.bean.HealthPlanBean;

@RunWith(RobolectricTestRunner.class)
public class HealthPlanActivityTest extends ServerTestBase {

	/**
	 * A new view from the adapter each time, so it shows the current data after a menu action
	 * rather than a stale laid-out child.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Returns the index of the first visible status layout: 0 not started, 1 in progress, 2
	 * complete, or -1 when none is visible.
	 */
	private static int badge(ListView list, int position) {
		View row = row(list, position);
		int[] ids = { R.id.not_start_status_layout, R.id.ing_status_layout, R.id.comp_status_layout };
		for (int i = 0; i < ids.length; i++) {
			if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	/** Today's and tomorrow's plans with an alarm for each future one; long-press start / mark done / delete. */
	@Test
	public void listsPlansSetsAlarmsAndLongPressMenu() {
		NewTodayMeActivityTest.loginWithTwoPlans(context, server);
		HealthPlanActivity activity = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
		ListView today = activity.findViewById(R.id.today_plan_listview);
		ListView tomorrow = activity.findViewById(R.id.tomorrow_plan_listview);
		// Waits for the server load; tomorrow's list is then checked without waiting, on the
		// expectation that both lists are filled together.
		await(() -> today.getAdapter().getCount() == 2);
		assertEquals(2, tomorrow.getAdapter().getCount());
		// 00:00 today is past: alarms for today's 23:59:59 and both of tomorrow's
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		assertEquals(3, alarms.getScheduledAlarms().size());
		// Row 1 is 步行; clicking it must open the detail screen with the plan name as an extra.
		today.performItemClick(row(today, 1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HealthPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("步行", detail.getStringExtra("planName"));

		// Each long press lays the list out again, and badge reads a freshly built row, so each
		// assertion sees the status set by the menu item just chosen.
		longPress(activity, today, 1, "开始");
		assertEquals(1, badge(today, 1));
		longPress(activity, today, 1, "设为完成");
		assertEquals(2, badge(today, 1));
		// Delete first asks for confirmation with the plan's name; pressing ok leaves 服药 as the
		// only row.
		longPress(activity, today, 1, "删除");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("步行", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals(1, today.getAdapter().getCount());
		assertEquals("服药", ((HealthPlanBean) today.getAdapter().getItem(0)).getPlanName());

		// server unreachable: the lists come from the database, and delete names the long-pressed plan
		context.getSharedPreferences("setting", 0).edit().putString(com.synevo.haier.http.HttpClient.SERVER_KEY, "http://127.0.0.1:1/").commit();
		// With the server key set to port 1 on localhost, no request succeeds, so this screen
		// shows only what was kept locally: the single remaining plan, 服药.
		HealthPlanActivity offline = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
		ListView cached = offline.findViewById(R.id.today_plan_listview);
		await(() -> cached.getAdapter().getCount() == 1);
		longPress(offline, cached, 0, "删除");
		assertEquals("服药", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
	}

	/** The alarm opens the plan's detail; a sport plan's detail shows its target and starts the heart-rate screen with it. */
	@Test
	public void alarmOpensDetailAndDetailStartsHeartRate() throws Exception {
		NewTodayMeActivityTest.loginWithTwoPlans(context, server);
		HealthPlanActivity plans = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		// Waiting for all three alarms means loading and scheduling are done before the first
		// alarm fires.
		await(() -> alarms.getScheduledAlarms().size() == 3);
		// The earliest scheduled alarm is today's 23:59:59 plan, 步行, and sending its PendingIntent
		// must open that plan's detail.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The detail is started from the application, not from an activity, so the application's
		// shadow holds the intent.
		Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(HealthPlanDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("步行", ((HealthPlanBean) intent.getSerializableExtra("healthPlanBean")).getPlanName());

		HealthPlanDetailActivity activity = Robolectric.buildActivity(HealthPlanDetailActivity.class, intent).setup().get();
		TextView target = activity.findViewById(R.id.run_des_heart_beat_value_textview);
		// The target appears only after loading; start then hands on its lower bound, 100, as
		// DoheartRate, together with plan id 2.
		await(() -> "100-110次/分".equals(target.getText().toString()));
		assertEquals("步行", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
		assertEquals("未完成", ((TextView) activity.findViewById(R.id.status_textview)).getText().toString());
		activity.findViewById(R.id.start_textview).performClick();
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(HC_HeartBeatStartActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("100", start.getStringExtra("DoheartRate"));
		assertEquals("2", start.getStringExtra("sport_plan_id"));
	}

	/** A medicine plan shows name and dose, and "完成" once its record is on the server. */
	@Test
	public void medicinePlanDetailShowsDoneAfterItsRecord() {
		NewTodayMeActivityTest.loginWithTwoPlans(context, server);
		// Puts a record for plan 1, dated today, into the store's RECORDS list; the detail
		// screen's status becomes 完成 once it finds this record.
		com.google.gson.JsonObject record = new com.google.gson.JsonObject();
		record.addProperty("userid", "13800000000");
		record.addProperty("plantid", "1");
		record.addProperty("day", java.time.LocalDate.now().toString());
		server.store().<List<com.google.gson.JsonObject>>part(healthserver.PlanEndpoints.RECORDS, java.util.ArrayList::new).add(record);
		// Type 2 marks a medicine plan, whose screen shows a dose and never a start button.
		Intent intent = new Intent(context, HealthPlanDetailActivity.class).putExtra("type", 2).putExtra("recordId", "1")
				.putExtra("planName", "服药").putExtra("Dotime", "00:00:00");
		HealthPlanDetailActivity activity = Robolectric.buildActivity(HealthPlanDetailActivity.class, intent).setup().get();
		TextView status = activity.findViewById(R.id.status_textview);
		await(() -> "完成".equals(status.getText().toString()));
		assertEquals("1片", ((TextView) activity.findViewById(R.id.medicinal_dosage_value_textview)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.start_textview).getVisibility());
	}

	private static void longPress(HealthPlanActivity activity, ListView list, int position, String item) {
		// A width of 480 exactly and a height of at most 800, then a layout, so getChildAt returns
		// real rows; without this the list has no children to long-press.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		View child = list.getChildAt(position);
		list.showContextMenuForChild(child);
		// Under Robolectric the context menu is an AlertDialog, and each item is found by matching
		// its title.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (item.equals(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// Runs the work posted by the chosen menu item before the caller reads the rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
