package com.synevo.haier.activity.sports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.util.Dateutils;
import com.synevo.haier.view.RoundProgressBar;

import healthserver.Reply;
import healthserver.SportEndpoints;
import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
public class SportsLogActivityTest extends ServerTestBase {

	private static final String TEL = "13800000000";
	private SportsLogActivity activity;

	/** Stores the stand-in's totals of the day that many days ago: steps, distance, calories, run time. */
	private void dayTotals(int daysAgo, int steps, int distance, int calorie, int seconds) {
		JsonObject day = new JsonObject();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(Dateutils.getPreDay(daysAgo));
		day.addProperty("DATE", date);
		day.addProperty("MAX_RATE", "" + steps);
		day.addProperty("AVG_RATE", "" + distance);
		day.addProperty("GOALRATE", "" + calorie);
		day.addProperty("DAYS", "" + seconds);
		SportEndpoints.totals(server.store()).computeIfAbsent(TEL, k -> new TreeMap<>()).put(date, day);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String day(int daysAgo) {
		return new SimpleDateFormat("yyyy.MM.dd").format(Dateutils.getPreDay(daysAgo));
	}

	/** The week view shows the week's totals and pie; previous week asks for the seven days before. */
	@Test
	public void weekViewAndPreviousWeek() {
		logIn();
		dayTotals(0, 5000, 3000, 2000, 600);
		dayTotals(6, 4000, 50, 1000, 300);
		dayTotals(7, 800, 100, 500, 120);
		activity = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.day_week_checkbox)).setChecked(true);
		await(() -> text(R.id.distanceTextview).equals("3050米"));
		assertEquals("3.0千卡", text(R.id.calorieTextview));
		assertEquals(2, ((PieChartView) activity.findViewById(R.id.pie_chart)).getPieChartData().getValues().size());

		activity.findViewById(R.id.pre_imageview).performClick();
		assertEquals(day(13) + "至" + day(7), text(R.id.date_title));
		await(() -> text(R.id.distanceTextview).equals("100米"));
		assertEquals(1, ((PieChartView) activity.findViewById(R.id.pie_chart)).getPieChartData().getValues().size());

		activity.findViewById(R.id.next_imageview).performClick();
		assertEquals(day(6) + "至" + day(0), text(R.id.date_title));
		await(() -> text(R.id.distanceTextview).equals("3050米"));

		// a week back, to the day view and back: the week shown is this one again, so previous is the week before
		activity.findViewById(R.id.pre_imageview).performClick();
		((CheckBox) activity.findViewById(R.id.day_week_checkbox)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.day_week_checkbox)).setChecked(true);
		activity.findViewById(R.id.pre_imageview).performClick();
		assertEquals(day(13) + "至" + day(7), text(R.id.date_title));
	}

	/**
	 * The day view's previous day is asked in the server's date format and shows that day's totals; through the
	 * week view back to the day view shows today again, reloaded and live.
	 */
	@Test
	public void previousDayShowsItsTotals() {
		logIn();
		dayTotals(1, 4321, 2500, 1500, 1200);
		dayTotals(2, 100, 500, 100, 60);
		activity = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		activity.findViewById(R.id.pre_imageview).performClick();
		assertEquals(day(1), text(R.id.date_title));
		await(() -> text(R.id.comp_bushu_textview).equals("4321"));
		assertEquals("2500米", text(R.id.distanceTextview));
		assertEquals("运动时间20分", text(R.id.total_run_time_textview));

		CheckBox dayWeek = activity.findViewById(R.id.day_week_checkbox);
		dayWeek.setChecked(true);
		await(() -> text(R.id.distanceTextview).equals("3000米"));
		dayWeek.setChecked(false);
		assertEquals(day(0), text(R.id.date_title));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0米", text(R.id.distanceTextview));
		byte[] data = new byte[18];
		data[4] = 0x01; // 256 steps
		context.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("data", data));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("256", text(R.id.comp_bushu_textview));
	}

	/** A reply without results shows no totals, and paging on still works. */
	@Test
	public void replyWithoutResults() {
		logIn();
		server.route("ratelist/get", req -> Reply.ok("获取成功", null));
		activity = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.day_week_checkbox)).setChecked(true);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.pre_imageview).performClick();
		assertEquals(day(13) + "至" + day(7), text(R.id.date_title));
	}

	/** The day view shows live wristband steps and the ring against the saved target; the popup opens the target setting. */
	@Test
	public void liveStepsAgainstTarget() {
		logIn();
		context.getSharedPreferences("setting", 0).edit().putString(TEL + "_bushu", "8000").commit();
		activity = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		assertEquals("目标步数:8000", text(R.id.des_bushu_textview));
		byte[] data = new byte[18];
		data[3] = (byte) 0xA0; data[4] = 0x0F; // 4000 steps
		data[6] = 0x10; data[7] = 0x27; // 10000 calories
		data[9] = (byte) 0xDC; data[10] = 0x05; // 1500 m
		data[12] = 0x08; data[13] = 0x07; // 1800 s
		context.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("data", data));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4000", text(R.id.comp_bushu_textview));
		assertEquals(50, ((RoundProgressBar) activity.findViewById(R.id.roundProgressBar)).getProgress());
		assertEquals("10千卡", text(R.id.calorieTextview));
		assertEquals("1500米", text(R.id.distanceTextview));
		assertEquals("运动时间30分", text(R.id.total_run_time_textview));

		activity.findViewById(R.id.right_imageview).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.sports_log_setting_layout).performClick();
		assertEquals(DesSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logged out, the week view asks nothing and says why. */
	@Test
	public void loggedOutWeekIsRefused() {
		activity = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.day_week_checkbox)).setChecked(true);
		assertEquals("登录用户才可以查看历史运动计录!", ShadowToast.getTextOfLatestToast());
	}
}
