/*
 * Follows the exercise flow from the start screen through the live check, the result, the Borg
 * intro and the Borg rating back to home, with a connected device set on the application before
 * each test. Heart-rate readings are injected as ACTION_DATA_AVAILABLE broadcasts carrying raw
 * bytes, and the main looper is idled after each so the receivers run. Each screen is built from
 * the intent the previous one started, and the test server's plan records and the local DbUtils
 * database show what was posted or saved.
 */
package com.synevo.haier.activity.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.bean.HealthPlanBean;

import healthserver.PlanEndpoints;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class HeartRateFlowTest extends ServerTestBase {

	/**
	 * The broadcast action the check and resting screens receive; the raw packet rides in the
	 * "data" extra.
	 */
	private static final String DATA = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private HAIERApplication app;

	/**
	 * Marks a device as connected with an address so the start screen allows a check;
	 * customTargetAndDevice toggles the flag itself.
	 */
	@Before
	public void connectDevice() {
		app = (HAIERApplication) context;
		app.setConnect(true);
		app.setMacAddress("00:11:22:33:44:55");
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass points the intent at the screen, both for intents built empty and for ones
		// taken from a started activity.
		return Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls))
				.setup().get();
	}

	/**
	 * Idling after the broadcast lets the registered receivers handle it before the next
	 * assertion.
	 */
	private void rate(byte[] data) {
		context.sendBroadcast(new Intent(DATA).putExtra("data", data));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Start → check with readings → result → Borg → rating → plan done, record posted → home. */
	@Test
	public void planExerciseFromStartToRating() throws Exception {
		logIn();
		// Today's date as getday makes the saved plan today's.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		HealthPlanBean plan = new Gson().fromJson("{\"type\":1,\"recordId\":\"7\",\"sportplanId\":\"7\",\"status\":0,"
				+ "\"userPhone\":\"13800000000\",\"getday\":\"" + today + "\"}", HealthPlanBean.class);
		// Stored locally so the rating can mark it finished; findFirst reads it back at the end.
		DbUtils.create(context).saveOrUpdate(plan);

		HC_HeartBeatStartActivity start = open(HC_HeartBeatStartActivity.class, new Intent()
				.putExtra("sport_plan_id", "7").putExtra("content_explain", "步行").putExtra("DoheartRate", "100"));
		start.findViewById(R.id.start_check_imageview).performClick();
		Intent toCheck = next(start);
		assertEquals(HC_HeartBeatCheckActivity.class.getName(), toCheck.getComponent().getClassName());

		HC_HeartBeatCheckActivity check = open(HC_HeartBeatCheckActivity.class, toCheck);
		assertEquals("目标心率    100 - 110bpm",
				((TextView) check.findViewById(R.id.goal_heart_beat_textview)).getText().toString());
		// Two-byte packets carry the rate in byte 1; 130 fits only as the byte -126, so it must be
		// read unsigned to come out as 130.
		rate(new byte[] { 0, 90 });
		rate(new byte[] { 0, (byte) 130 });
		byte[] packet = new byte[18];
		packet[3] = 12; // 12 steps, least significant byte first
		packet[6] = 3; // 3 calories
		packet[15] = 110;
		// The 18-byte packet adds steps 12 and calories 3 with a rate of 110; the valid readings
		// 90, 130 and 110 give a maximum of 130 and an average of 330 / 3 = 110.
		rate(packet);
		rate(new byte[] { 0, 20 }); // under 40: not a rate
		// The reading under 40 counts as no rate, and the live value then shows 0.
		assertEquals("0", ((TextView) check.findViewById(R.id.real_time_heart_beat_value_textview)).getText().toString());
		check.findViewById(R.id.start_check_button).performClick();
		Intent toEnd = next(check);
		// The step count from the long packet is handed on to the result screen.
		assertEquals(12, toEnd.getIntExtra("stepNumber", 0));

		HC_HeartBeatCheckEndActivity end = open(HC_HeartBeatCheckEndActivity.class, toEnd);
		assertEquals("130", ((TextView) end.findViewById(R.id.max_heart_beat_value_textview)).getText().toString());
		assertEquals("110", ((TextView) end.findViewById(R.id.average_heart_beat_value_textview)).getText().toString());
		LineChartView chart = end.findViewById(R.id.hc_ecg_chartview);
		// The first line is the target at 105, the middle of 100 to 110.
		assertEquals(105f, chart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0f); // target line
		end.findViewById(R.id.to_borg_button).performClick();
		Intent toIndex = next(end);
		// The average rate and the calories from the packet are handed on to the Borg intro
		// screen.
		assertEquals(110, toIndex.getIntExtra("avgrate", 0));
		assertEquals(3, toIndex.getIntExtra("calorie", 0));

		BorgIndexActivity index = open(BorgIndexActivity.class, toIndex);
		index.findViewById(R.id.start_button).performClick();
		BorgActivity borg = open(BorgActivity.class, next(index));
		borg.findViewById(R.id.comp_button).performClick();
		// Completing without a rating only shows a toast and posts nothing.
		assertEquals("必须选择一项评分，才可点击完成", ShadowToast.getTextOfLatestToast());
		assertTrue(PlanEndpoints.records(server.store()).isEmpty());

		ListView list = borg.findViewById(R.id.borg_listview);
		// Choosing position 4 posts a borg value of "5", one more than the position.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		borg.findViewById(R.id.comp_button).performClick();
		assertEquals(NewTodayMeActivity.class.getName(), next(borg).getComponent().getClassName());
		HealthPlanBean saved = DbUtils.create(context).findFirst(HealthPlanBean.class);
		assertTrue(saved.isIsfinish());
		// The record is posted asynchronously, so the test waits for it to reach the store.
		await(() -> !PlanEndpoints.records(server.store()).isEmpty());
		JsonObject record = PlanEndpoints.records(server.store()).get(0);
		assertEquals("5", record.get("borg").getAsString());
		assertEquals("110", record.get("avgrate").getAsString());
		assertEquals("7", record.get("plantid").getAsString());
	}

	/** Skip posts the record without a rating and goes home. */
	@Test
	public void skipPostsWithoutRating() {
		logIn();
		// Only the sport plan id is given, as skipping needs no readings.
		BorgIndexActivity index = open(BorgIndexActivity.class, new Intent().putExtra("sport_plan_id", "7"));
		index.findViewById(R.id.skip_button).performClick();
		assertEquals(NewTodayMeActivity.class.getName(), next(index).getComponent().getClassName());
		await(() -> !PlanEndpoints.records(server.store()).isEmpty());
		List<JsonObject> records = PlanEndpoints.records(server.store());
		// A skipped rating is posted as an empty borg value.
		assertEquals("", records.get(0).get("borg").getAsString());
	}

	/**
	 * Without a plan rate the custom target is needed; nobody logged in, it is read from its own keys
	 * (not all from one); "start" needs a connected device; the result shows no target; skip goes
	 * home with nothing to post.
	 */
	@Test
	public void customTargetAndDevice() {
		// An empty DoheartRate means no plan rate, so a custom target must be set before a check
		// can start.
		HC_HeartBeatStartActivity start = open(HC_HeartBeatStartActivity.class, new Intent().putExtra("DoheartRate", ""));
		start.findViewById(R.id.start_check_imageview).performClick();
		assertEquals("非计划运动请设置自定义目标心率", ShadowToast.getTextOfLatestToast());
		// A result screen opened without extras shows no target.
		assertEquals("", text(open(HC_HeartBeatCheckEndActivity.class, new Intent()), R.id.goal_heart_beat_textview));

		// Custom settings under the underscore-prefixed keys for nobody logged in: low 90 and high
		// 120, each read from its own key, giving 90 - 120bpm below.
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putInt("_hc_heartbeat_setting_selected", 2).putInt("_hc_heartbeat_setting_safe_low_value", 90)
				.putInt("_hc_heartbeat_setting_safe_high_value", 120).commit();
		// With the device disconnected, start refuses with a toast; reconnecting lets the same
		// click open the check.
		app.setConnect(false);
		start.findViewById(R.id.start_check_imageview).performClick();
		assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
		app.setConnect(true);
		start.findViewById(R.id.start_check_imageview).performClick();
		HC_HeartBeatCheckActivity check = open(HC_HeartBeatCheckActivity.class, next(start));
		assertEquals("目标心率    90 - 120bpm",
				((TextView) check.findViewById(R.id.goal_heart_beat_textview)).getText().toString());
		// Skip on the start screen goes straight to the Borg intro, whose skip then returns home.
		start.findViewById(R.id.skip_textview).performClick();
		BorgIndexActivity index = open(BorgIndexActivity.class, next(start));
		index.findViewById(R.id.skip_button).performClick();
		assertEquals(NewTodayMeActivity.class.getName(), next(index).getComponent().getClassName());
	}

	/** The resting-rate screen takes the broadcast rates and opens the check with the rate after 25 s. */
	@Test
	public void restingRateOpensCheck() {
		HC_HeartBeatJxActivity jx = open(HC_HeartBeatJxActivity.class, new Intent().putExtra("DoheartRate", "100"));
		rate(new byte[] { 0, 72 });
		// 2 s now and 24 s below make 26 s, one past the 25 s timer.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		jx.update(-1); // the application's marker for no rate
		assertEquals("0", text(jx, R.id.real_time_heart_beat_value_textview));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
		Intent toCheck = next(jx);
		assertEquals(HC_HeartBeatCheckActivity.class.getName(), toCheck.getComponent().getClassName());
		// The last valid rate, 72, goes on as heartnum, and the check screen shows it.
		assertEquals(72, toCheck.getIntExtra("heartnum", 0));
		assertEquals("72", ((TextView) open(HC_HeartBeatCheckActivity.class, toCheck)
				.findViewById(R.id.real_time_heart_beat_value_textview)).getText().toString());
	}

	/** Without a plan rate it opens; without a rate it says so and closes. */
	@Test
	public void restingRateMissingCloses() {
		HC_HeartBeatJxActivity jx = open(HC_HeartBeatJxActivity.class, new Intent());
		// 26 s with no reading shows the no-rate message; the screen closes only after 4 more
		// seconds.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
		assertEquals(context.getString(R.string.not_detect_the_resting_hr),
				((TextView) jx.findViewById(R.id.jx_te)).getText().toString());
		assertFalse(jx.isFinishing());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(jx.isFinishing());
	}

	/** Leaving before the 25 s are up stops the timer, so the check doesn't open. */
	@Test
	public void restingRateLeftEarly() {
		ActivityController<HC_HeartBeatJxActivity> jx = Robolectric.buildActivity(HC_HeartBeatJxActivity.class,
				new Intent(context, HC_HeartBeatJxActivity.class).putExtra("DoheartRate", "100")).setup();
		rate(new byte[] { 0, 72 });
		// Destroying the screen before the 25 s are up must stop its timer.
		jx.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
		// Even after 26 s no screen has been started by the destroyed activity.
		assertNull(next(jx.get()));
	}
}
