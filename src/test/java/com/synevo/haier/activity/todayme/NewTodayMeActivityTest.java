/*
 * Robolectric tests that open NewTodayMeActivity against the in-process health server and check
 * its views, dialogs, toasts, started activities and posted records. The inputs are plan templates
 * seeded on the server, wristband byte packets and status broadcasts, accelerometer events, and
 * taps or clicks. loginWithTwoPlans has to run before open() when a test needs plans loaded at
 * creation. The menu test calls it only after open(), because the menu rows check the login when
 * they are clicked. tap and drawnAtAndBeside work on the whole window, so both depend on the
 * activity being laid out and attached, which open() does.
 */
package com.synevo.haier.activity.todayme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.PingGuActivity;
import com.synevo.haier.activity.devices.BLESearchDeviceActivity;
import com.synevo.haier.activity.healthplan.HealthPlanActivity;
import com.synevo.haier.activity.heartbeat.HC_HeartBeatStartActivity;
import com.synevo.haier.activity.kangfu.KangFuZhiShiActivity;
import com.synevo.haier.activity.report.GeneralReportActivity;
import com.synevo.haier.activity.report.ReportActivity;
import com.synevo.haier.activity.setting.SettingActivity;
import com.synevo.haier.bean.User;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.CustomImageView;
import com.synevo.haier.view.SlidingMenu;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.synevo.haier.view.RoundProgressBar;

import healthserver.PlanEndpoints;
import healthserver.SportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class NewTodayMeActivityTest extends ServerTestBase {

	/** Logs in the demo user and gives the stand-in a medicine plan due at 00:00 and a sport plan at 23:59:59. */
	public static void loginWithTwoPlans(android.content.Context context, healthserver.HealthServer server) {
		// The phone number is also the key under which the wristband test later finds the posted
		// sport totals.
		User user = new User();
		user.setTelephone("13800000000");
		user.setGender(true);
		Utils.setUser(context, user);
		List<JsonObject> templates = PlanEndpoints.templates(server.store());
		// Clearing first leaves exactly these two templates, so the screen can show "0/2".
		templates.clear();
		// 00:00:00 has passed whenever the test runs, and 23:59:59 has not, short of the day's
		// last second. That is what lets the test complete the first plan and be refused the
		// second. recordId '1' comes back as the record's plantid.
		templates.add(JsonParser.parseString("{recordId:'1',type:2,planName:'服药',Dotime:'00:00:00',dosage:'1片'}").getAsJsonObject());
		templates.add(JsonParser.parseString("{recordId:'2',type:1,planName:'步行',Dotime:'23:59:59',DoheartRate:'100'}").getAsJsonObject());
	}

	private NewTodayMeActivity open() {
		// setup() runs the activity through create, start, resume and visible, so its views have
		// sizes and screen positions.
		return Robolectric.buildActivity(NewTodayMeActivity.class).setup().get();
	}

	/** A finger's tap at the view's place on the screen. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		// Dispatching at the root lets the window's hit-testing pick the receiver. A view lying on
		// top, such as an open menu, would take the tap instead, which performClick would not
		// show.
		View root = view.getRootView();
		// DOWN and UP share the down time t and land on the same point 50 ms apart, which the view
		// treats as a click.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The view posts its click to the main looper, so idling here runs the handler before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The colour drawn on screen at the view's centre, and just left of the view. */
	private static int[] drawnAtAndBeside(View view) {
		View root = view.getRootView();
		// The root must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		int y = at[1] + view.getHeight() / 2;
		// For a 20×20 view at screen (40, 100), this samples (50, 110) and (39, 110). A view at x
		// = 0 would ask for x = -1, which getPixel rejects.
		return new int[] { screen.getPixel(at[0] + view.getWidth() / 2, y), screen.getPixel(at[0] - 1, y) };
	}

	/** Plans from the stand-in drive "done/total", the next task and the ring (which prints no text of its own); completing it posts its record. */
	@Test
	public void nextTaskIsCompletedThroughItsRecord() {
		loginWithTwoPlans(context, server);
		NewTodayMeActivity activity = open();
		// The rate only reads "0/2" once the plans have come back from the server, so this waits
		// instead of asserting at once.
		await(() -> "0/2".equals(text(activity, R.id.rate)));
		assertEquals("00:00", text(activity, R.id.time_textview));
		assertEquals("服药", text(activity, R.id.name_textview));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_dot_imageview).getVisibility());

		activity.findViewById(R.id.start_button).performClick();
		// This is the dialog that start_button just opened for the due medicine plan.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服药", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.comp_button).performClick();
		await(() -> "1/2".equals(text(activity, R.id.rate)));
		RoundProgressBar ring = activity.findViewById(R.id.roundProgressBar);
		// One plan done out of two gives a progress of 50.
		assertEquals(50, ring.getProgress());
		List<String> drawn = new ArrayList<>();
		// The overridden drawText records every string drawn through that overload. An empty list
		// shows that the ring draws no number of its own, and the count is left to R.id.rate.
		ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertEquals(new ArrayList<String>(), drawn);
		List<JsonObject> records = PlanEndpoints.records(server.store());
		// Template type 2 is recorded as kind "medicine", and plantid carries the template's
		// recordId.
		assertEquals("medicine", records.get(0).get("kind").getAsString());
		assertEquals("1", records.get(0).get("plantid").getAsString());

		// the sport plan is next, and not yet due
		assertEquals("步行", text(activity, R.id.name_textview));
		activity.findViewById(R.id.start_button).performClick();
		// The sport plan's time has not come, so start shows a toast instead of the completion
		// dialog.
		assertEquals("计划时间未到，不可执行！", ShadowToast.getTextOfLatestToast());
	}

	/** Logged out: "0/0", the login link and the wristband's steps; a tilt moves the icons, at most 25 steps of 4 px, and each stays whole on screen. */
	@Test
	public void loggedOutShowsLoginLinkAndTiltMovesIcons() {
		// The accelerometer is added before open(), so the activity finds it when it registers its
		// listener.
		SensorManager sensors = context.getSystemService(SensorManager.class);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		NewTodayMeActivity activity = open();
		// No user is set, so there are no plans and the rate is "0/0".
		assertEquals("0/0", text(activity, R.id.rate));
		assertEquals("点击登录", text(activity, R.id.phone_value_textview));
		activity.findViewById(R.id.phone_value_textview).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		byte[] packet = new byte[18];
		// Steps start at byte 3, low byte first, so a lone 9 there reads as 9 steps.
		packet[3] = 9; // steps
		context.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("data", packet));
		ShadowLooper.idleMainLooper();
		assertEquals("9", text(activity, R.id.stepNumberTextview));

		CustomImageView icon = activity.findViewById(R.id.imageview_heartbeat);
		int left = icon.getLeft();
		int top = icon.getTop();
		// 40 identical tilts move the icon only 100 px left (25 steps of 4 px) and 60 px up.
		// Positive x moves icons left, and negative y moves them up.
		for (int i = 0; i < 40; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 5, -5, 0 }).build());
		}
		assertEquals(left - 100, icon.getLeft());
		assertEquals(top - 60, icon.getTop());
		// Sixty events each way push the icons to their limits. At each limit, every icon's
		// visible rectangle must equal its full size, so none is clipped by the screen edge.
		for (float tilt : new float[] { 5, -5 }) {
			for (int i = 0; i < 60; i++) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { tilt, -tilt, 0 }).build());
			}
			for (int id : new int[] { R.id.imageview_heartbeat, R.id.imageview_sports, R.id.imageview_shuimian, R.id.imageview_note }) {
				View moved = activity.findViewById(id);
				Rect shown = new Rect();
				assertTrue(moved.getGlobalVisibleRect(shown));
				assertEquals(moved.getWidth() + "x" + moved.getHeight(), shown.width() + "x" + shown.height());
			}
		}
	}

	/** An 18-byte packet shows the steps and posts the day totals as the sports log reads them; status broadcasts show and hide the device bar. */
	@Test
	public void wristbandPacketsAndDeviceStatus() {
		loginWithTwoPlans(context, server);
		NewTodayMeActivity activity = open();
		byte[] packet = new byte[18];
		// Steps are 0x10 + 0x01·256 = 272. Calories sit at byte 6, distance at byte 9 and sleep at
		// byte 14.
		packet[3] = 0x10; // steps 0x000110 = 272
		packet[4] = 0x01;
		packet[6] = 90; // calories
		packet[9] = 50; // distance
		packet[14] = 7; // sleep
		context.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("data", packet));
		ShadowLooper.idleMainLooper();
		assertEquals("272", text(activity, R.id.stepNumberTextview));
		await(() -> {
			// The server writes the store from its own thread, so the read holds the store's lock.
			synchronized (server.store()) {
				return SportEndpoints.totals(server.store()).containsKey("13800000000");
			}
		});
		// the sports log reads steps, distance and calories from these fields
		JsonObject totals = SportEndpoints.totals(server.store()).get("13800000000").firstEntry().getValue();
		// Steps, distance and calories arrive in MAX_RATE, AVG_RATE and GOALRATE, giving
		// "272/50/90".
		assertEquals("272/50/90", totals.get("MAX_RATE").getAsString() + "/" + totals.get("AVG_RATE").getAsString() + "/" + totals.get("GOALRATE").getAsString());

		View bar = activity.findViewById(R.id.new_todayme_main_device_status_linearLayout);
		// "disconnected" shows the status bar with the disconnected text.
		context.sendBroadcast(status("disconnected"));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(activity.getString(R.string.error_device_disconnected), text(activity, R.id.new_todayme_main_device_disconnected_textView));
		context.sendBroadcast(status("connected"));
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.error_device_reconnected), text(activity, R.id.new_todayme_main_device_disconnected_textView));
		// After "connected", the bar keeps the reconnected text and hides on a delayed task, which
		// the 2 s idle runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, bar.getVisibility());

		context.sendBroadcast(status("shutdown"));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "shutdown" opens an alert instead of using the bar.
		assertEquals("蓝牙已断开，请重新手动连接！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The search screen starts on a delayed task after the positive button, within 3 s.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(BLESearchDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A tap on the face opens the menu, one on the toggle closes it; each row opens its section, plans and assessment need a login. The title bar's right icon opens the report hub. Both icons show on their bars. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuRowsOpenTheirScreens() {
		NewTodayMeActivity activity = open();
		SlidingMenu menu = activity.findViewById(R.id.id_menu);
		// NATIVE graphics mode makes draw() paint real pixels. A centre colour unlike the one just
		// to its left shows that the icon is drawn over its bar.
		int[] report = drawnAtAndBeside(activity.findViewById(R.id.right_imageview));
		assertNotEquals(report[1], report[0]);
		tap(activity.findViewById(R.id.right_imageview));
		// getNextStartedActivity takes each started intent off the queue, so later checks see only
		// what follows.
		assertEquals(ReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A tap on the face opens the menu, and getToggle then reports it open.
		tap(activity.findViewById(R.id.face_imageview));
		assertTrue(menu.getToggle());
		int[] toggle = drawnAtAndBeside(activity.findViewById(R.id.toggle_menu));
		assertNotEquals(toggle[1], toggle[0]);
		tap(activity.findViewById(R.id.toggle_menu));
		assertFalse(menu.getToggle());
		tap(activity.findViewById(R.id.face_imageview));
		// While logged out, the plan row answers with a contact toast and the assessment row with
		// a login toast; neither starts a screen.
		activity.findViewById(R.id.health_plan_layout).performClick();
		assertEquals("请和自己的康复医生联系或给我们的微信公众号“康复之友”留言", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.ziwo_pinggu_layout).performClick();
		assertEquals("登录用户才能进行自我评估！", ShadowToast.getTextOfLatestToast());

		loginWithTwoPlans(context, server);
		int[] rows = { R.id.health_plan_layout, R.id.ziwo_pinggu_layout, R.id.kangfu_zhshi_layout, R.id.health_baogao_layout,
				R.id.heart_beat_layout, R.id.setting_layout };
		Class<?>[] screens = { HealthPlanActivity.class, PingGuActivity.class, KangFuZhiShiActivity.class,
				GeneralReportActivity.class, HC_HeartBeatStartActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// A row click can leave the menu closed, so it is reopened before the next row. The
			// final check shows the last row does close it.
			if (!menu.getToggle()) {
				activity.findViewById(R.id.face_imageview).performClick();
			}
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(menu.getToggle());
	}

	/**
	 * The activity handles the status values "connected", "disconnected" and "shutdown" sent under
	 * this action.
	 */
	private static Intent status(String status) {
		return new Intent("com.chengjian.bluetooth.le.UPDATE_STATUS").putExtra("status", status);
	}
}
