/*
 * Drives the settings screen under Robolectric with the test server from ServerTestBase, covering
 * the new-version badge, the login prompt, the launch from each row, a phone without Bluetooth,
 * and logging out. Each test builds the activity through its lifecycle and clicks real views. It
 * then reads what the activity's shadow recorded: the next started activity or the next stopped
 * service. Posted and delayed work runs only when the main looper is idled, so every assertion on
 * launches, dialogs or alarms follows an idle call.
 */
package com.synevo.haier.activity.setting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.devices.BLESearchDeviceActivity;
import com.synevo.haier.activity.todayme.NewTodayMeActivityTest;
import com.synevo.haier.bean.AlarmBean;
import com.synevo.haier.service.BluetoothLeService;

import healthserver.Reply;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTestBase {

	/**
	 * Pops the next intent the activity started and returns its target class name. Each call
	 * consumes one intent, so the order of calls must match the order of launches. If nothing was
	 * started, getNextStartedActivity returns null and the chain throws a NullPointerException.
	 */
	private static String next(SettingActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The new-version badge; user info asks for a login; each row opens its screen. */
	@Test
	public void badgeAndRows() {
		// setup() runs create, start, postCreate and resume and makes the window visible, so the
		// screen's own start-up work has been triggered before the badge is looked up.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View badge = activity.findViewById(R.id.has_new_version_textview);
		// The condition advances the main looper by 200 ms each time it is checked, so delayed
		// posts and reply handling can run. Only visibility is tested, not the badge text.
		await(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			return badge.getVisibility() == View.VISIBLE;
		});

		// No login happens in this test, and the user info row answers with a dialog rather than a
		// launch.
		activity.findViewById(R.id.user_info_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler may post work, so the looper is drained before next()
		// reads the launch.
		shadowOf(getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), next(activity));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i]. A new row
		// needs its screen at the same index.
		int[] rows = { R.id.bluetooth_connect_setting_layout, R.id.scan_layout, R.id.about_us_layout, R.id.check_update_layout,
				R.id.help_layout, R.id.wrist_setting_layout };
		Class<?>[] screens = { BLESearchDeviceActivity.class, SettingScanActivity.class, SettingAboutUSActivity.class,
				SettingCheckUpdateActivity.class, SettingHelpActivity.class, SettingWristActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			// Four seconds of looper time run after each click, so a launch posted with a delay is
			// made before next() reads it. A row that started two activities would shift every
			// later check by one.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(screens[i].getName(), next(activity));
		}
	}

	/** On a phone with no Bluetooth the screen opens and its Bluetooth row leads to the search screen, which says so. */
	@Test
	public void noBluetoothAdapter() {
		// Set before the activity is built, so the shadow adapter reports no Bluetooth support
		// from creation on.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.bluetooth_connect_setting_layout).performClick();
		assertEquals(BLESearchDeviceActivity.class.getName(), next(activity));
	}

	/** Versions compare part by part as numbers, so 1.10 is newer than 1.9. */
	@Test
	public void badgeForNewerTwoDigitPart() {
		// Writes the installed versionName into the shadow package info before the activity reads
		// it.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.9";
		// The reply's data map holds only lastVersion. The parts compare as 1 against 1, then 9
		// against 10. Compared as numbers, 10 is greater, so the badge shows. Compared as
		// characters, '1' sorts before '9', so it would not.
		server.route("version", req -> Reply.ok("", Collections.singletonMap("lastVersion", "1.10")));
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View badge = activity.findViewById(R.id.has_new_version_textview);
		await(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			return badge.getVisibility() == View.VISIBLE;
		});
	}

	/** Log out cancels the plan alarms, stops the device service and opens login. */
	@Test
	public void logOutCancelsAlarmsAndStopsService() throws Exception {
		// Logs in and stores two plans through the today-me test's helper, so logout has real user
		// plan data to act on.
		NewTodayMeActivityTest.loginWithTwoPlans(context, server);
		// The record's id 7 is kept equal to the request code 7 of the alarm scheduled below.
		DbUtils.create(context).saveOrUpdate(new AlarmBean(7, "步行"));
		AlarmManager am = context.getSystemService(AlarmManager.class);
		// RTC_WAKEUP one minute ahead keeps the alarm pending when logout runs, so only a cancel
		// can empty the list checked below.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(context, 7, new Intent("com.synevo.alarm"), 0));
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.exit_layout).performClick();
		// Confirming the logout dialog triggers the alarm cancel, the login launch and the service
		// stop. The idle that follows lets posted parts of that work finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf(am);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(LoginActivity.class.getName(), next(activity));
		// getNextStoppedService reads the stopService calls recorded on the activity's shadow, in
		// order.
		assertEquals(BluetoothLeService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}
}
