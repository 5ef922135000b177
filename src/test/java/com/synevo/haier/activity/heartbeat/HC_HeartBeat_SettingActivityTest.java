/*
 * Checks the heart-rate settings screen, opened with or without a plan's DoheartRate extra, and
 * reads the saved results from the "setting" SharedPreferences after confirm. Mode, target and
 * range keys are prefixed with the logged-in phone number, so with nobody logged in they begin
 * with a bare underscore. The safe low value, and in default mode the high value too, are also
 * checked under unprefixed keys.
 */
package com.synevo.haier.activity.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class HC_HeartBeat_SettingActivityTest extends ServerTestBase {

	/**
	 * A null rate leaves the extra out entirely, which is the no-plan case.
	 */
	private HC_HeartBeat_SettingActivity open(String doheartRate) {
		Intent intent = new Intent(context, HC_HeartBeat_SettingActivity.class);
		if (doheartRate != null) {
			intent.putExtra("DoheartRate", doheartRate);
		}
		return Robolectric.buildActivity(HC_HeartBeat_SettingActivity.class, intent).setup().get();
	}

	/** The plan's target shows as "X - X+10"; the default mode hands that range on. */
	@Test
	public void planTargetInDefaultMode() {
		// Logging in makes 13800000000 the key prefix checked further down.
		logIn();
		HC_HeartBeat_SettingActivity a = open("100");
		assertEquals("心率设置", text(a, R.id.title));
		// The plan target 100 is shown as the range 100 to 110, the target plus 10.
		assertEquals("目标心率    100 - 110bpm", text(a, R.id.doctor_heartrate_source));
		assertEquals(View.VISIBLE, a.findViewById(R.id.default_heartbeat_selected_imageview).getVisibility());
		// The custom fields stay disabled while the default mode is selected.
		assertFalse(a.findViewById(R.id.custom_safe_low_heartbeat_edittext).isEnabled());
		a.findViewById(R.id.confirm_button).performClick();
		assertTrue(a.isFinishing());
		SharedPreferences p = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertEquals(1, p.getInt("13800000000_hc_heartbeat_setting_selected", 0));
		// In default mode the plan range, 100 and 110, is saved to the unprefixed keys.
		assertEquals(100, p.getInt("hc_heartbeat_setting_safe_low_value", 0));
		assertEquals(110, p.getInt("hc_heartbeat_setting_safe_high_value", 0));
	}

	/** A custom range is saved as mode 2 and restored; with nobody logged in each setting keeps its own key. */
	@Test
	public void customRangeSavedWithNobodyLoggedIn() {
		HC_HeartBeat_SettingActivity a = open(null);
		// With no plan rate the target reads 无.
		assertEquals("无", text(a, R.id.doctor_heartrate_source));
		a.findViewById(R.id.custom_heartbeat_layout).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.default_heartbeat_selected_imageview).getVisibility());
		((EditText) a.findViewById(R.id.custom_des_heartbeat_edittext)).setText("110");
		((EditText) a.findViewById(R.id.custom_safe_low_heartbeat_edittext)).setText("90");
		((EditText) a.findViewById(R.id.custom_safe_high_heartbeat_edittext)).setText("130");
		a.findViewById(R.id.confirm_button).performClick();
		SharedPreferences p = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Mode 2 is the custom mode; the key starts with an underscore because nobody is logged
		// in.
		assertEquals(2, p.getInt("_hc_heartbeat_setting_selected", 0));
		assertEquals(110, p.getInt("_hc_heartbeat_setting_des_value", 0));
		assertEquals(90, p.getInt("_hc_heartbeat_setting_safe_low_value", 0));
		assertEquals(130, p.getInt("_hc_heartbeat_setting_safe_high_value", 0));
		// The custom low value is also written to the unprefixed key.
		assertEquals(90, p.getInt("hc_heartbeat_setting_safe_low_value", 0));

		// A second screen must restore the saved mode and values: custom selected, fields enabled,
		// and 110, 90, 130 filled in.
		HC_HeartBeat_SettingActivity b = open(null);
		assertEquals(View.VISIBLE, b.findViewById(R.id.custom_heartbeat_selected_imageview).getVisibility());
		assertTrue(b.findViewById(R.id.custom_safe_low_heartbeat_edittext).isEnabled());
		assertEquals("110", text(b, R.id.custom_des_heartbeat_edittext));
		assertEquals("90", text(b, R.id.custom_safe_low_heartbeat_edittext));
		assertEquals("130", text(b, R.id.custom_safe_high_heartbeat_edittext));
		// The back arrow closes the screen without confirm.
		b.findViewById(R.id.left_imageview).performClick();
		assertTrue(b.isFinishing());
	}
}
