/*
 * Tests the step target screen. A wheel choice confirmed with the button is saved under the
 * logged-in phone followed by "_bushu" in the "setting" preferences, and the sports log screen
 * reads it back. Leaving with the back icon must keep the stored value.
 */
package com.synevo.haier.activity.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.view.SelectWheelView;

@RunWith(RobolectricTestRunner.class)
public class DesSettingActivityTest extends ServerTestBase {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		logIn();
		// Mode 0 is MODE_PRIVATE, the same file the sports log reads.
		prefs = context.getSharedPreferences("setting", 0);
	}

	/** A chosen target is saved for the user and shown by the sports log. */
	@Test
	public void chosenTargetIsSavedAndShown() {
		DesSettingActivity activity = Robolectric.buildActivity(DesSettingActivity.class).setup().get();
		SelectWheelView wheel = activity.findViewById(R.id.select_wheel_view);
		// Drains work posted during setup before the wheel is scrolled and its height is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each row is a fifth of the wheel height. Thirteen rows down from 2000 gives 2000 + 13 ×
		// 1000 = 15000, the value asserted below.
		wheel.scrollTo(0, 13 * wheel.getHeight() / 5); // five rows shown: 13 rows down from "2000"
		activity.findViewById(R.id.des_bushu_setting_button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("15000", prefs.getString("13800000000_bushu", null));
		// The key without a phone prefix stays absent, so the target is kept per user only.
		assertEquals(null, prefs.getString("bushu", null));
		SportsLogActivity log = Robolectric.buildActivity(SportsLogActivity.class).setup().get();
		assertEquals("目标步数:15000", ((TextView) log.findViewById(R.id.des_bushu_textview)).getText().toString());
	}

	/** Opening the setting and leaving it keeps the saved target. */
	@Test
	public void leavingKeepsSavedTarget() {
		// Seeded before the screen opens, so leaving must not overwrite it.
		prefs.edit().putString("13800000000_bushu", "23000").commit();
		DesSettingActivity activity = Robolectric.buildActivity(DesSettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.left_imageview).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("23000", prefs.getString("13800000000_bushu", null));
	}
}
