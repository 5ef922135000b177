/*
 * Checks that the device-type screen shows the BLE type saved in the "ble_type_select" preferences
 * when it is built. It also checks that clicking another radio button writes that type back and
 * finishes the screen.
 */
package com.synevo.haier.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.dalvemex.activity.R;
import com.synevo.haier.bean.BleDeviceType;

@RunWith(RobolectricTestRunner.class)
public class SettingDeviceActivityTest {

	/** Opened directly, it restores the saved type; a new choice is saved and closes the screen. */
	@Test
	public void restoresAndSavesType() {
		// The preference is written before the activity is built because the activity reads it
		// during setup. commit() writes synchronously, so the value is in place before the
		// activity is built.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ble_type_select", Context.MODE_PRIVATE);
		prefs.edit().putInt("ble_type", BleDeviceType.TYPE3.getValue()).commit();
		SettingDeviceActivity a = Robolectric.buildActivity(SettingDeviceActivity.class).setup().get();
		// A stored TYPE3 must select the xdt_ble_auto button and leave sh_ble unchecked.
		assertTrue(((RadioButton) a.findViewById(R.id.xdt_ble_auto)).isChecked());
		assertFalse(((RadioButton) a.findViewById(R.id.sh_ble)).isChecked());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.pho_ble).performClick();
		// The default 0 means a missing key fails the check rather than matching by chance.
		assertEquals(BleDeviceType.TYPE4.getValue(), prefs.getInt("ble_type", 0));
		assertTrue(a.isFinishing());
	}
}
