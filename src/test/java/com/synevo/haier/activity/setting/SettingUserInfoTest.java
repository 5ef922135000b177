/*
 * Tests the user info screens against the test server with a user logged in. The detail screen
 * shows the stored fields. Each edit dialog updates the screen and then, asynchronously, the
 * server's record for PHONE, which is why server-side checks run stored() inside await. A failed
 * request restores the previous value, and empty input is refused with a toast. PHONE and open()
 * are static so the wrist tests can reuse them.
 */
package com.synevo.haier.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.time.WheelView;

import healthserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingUserInfoTest extends ServerTestBase {

	/**
	 * The phone the info screen shows for the logged-in user. stored() looks up the server's user
	 * record by it.
	 */
	static final String PHONE = "13800000000";

	@Before
	public void setUp() {
		// Runs before every test, so each starts logged in. editWithoutStoredUserStaysOnScreen
		// removes the user afterwards.
		logIn();
	}

	/**
	 * Clicks the row, asserts the class it launched, and builds that class with the very same
	 * intent, so any extras the row adds reach the new screen. Another class fails the assertion;
	 * no launch at all throws a NullPointerException.
	 */
	static <T extends Activity> T open(Activity from, int rowId, Class<T> cls) {
		from.findViewById(rowId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Reads one field of the server's stored record for PHONE as text. It is polled inside await
	 * because updates arrive after the click returns.
	 */
	private String stored(String field) {
		return Store.text(server.store().getUser(PHONE), field);
	}

	/** Edits a value through the text dialog and presses OK. */
	private static AlertDialog edit(Activity a, int rowId, String value) {
		// The dialog is returned so callers can check its title and colours, or whether it is
		// still showing after OK.
		a.findViewById(rowId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.value_edittext)).setText(value);
		dialog.findViewById(R.id.ok_button).performClick();
		return dialog;
	}

	/** The detail screen shows the user; name, height, sex and birthday dialogs change it here and on the server; a failed update is told and undone. */
	@Test
	public void detailShowsAndUpdatesUser() {
		SettingUserInfoActivity info = Robolectric.buildActivity(SettingUserInfoActivity.class).setup().get();
		assertEquals(PHONE, text(info, R.id.phone_textview));
		SettingUserInfoDetailActivity a = open(info, R.id.base_info_textview, SettingUserInfoDetailActivity.class);
		assertEquals("基本信息", text(a, R.id.title));
		assertEquals("张三", text(a, R.id.user_name_value_textview));
		assertEquals("男", text(a, R.id.sex_value_textview));
		assertEquals("170", text(a, R.id.height_value_textview));

		AlertDialog dialog = edit(a, R.id.user_name_value_textview, "李四");
		assertEquals("姓名", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals("李四", text(a, R.id.user_name_value_textview));
		// The screen changes at once, but the server record only after the request completes.
		await(() -> "李四".equals(stored("realname")));

		// Height is edited through its layout row, while name is edited through its value text
		// view.
		edit(a, R.id.height_layout, "175");
		assertEquals("175", text(a, R.id.height_value_textview));
		await(() -> "175".equals(stored("height")));

		a.findViewById(R.id.sex_value_textview).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The initial sex "男" must preselect manButton. Choosing womanButton is stored on the
		// server as gender "false".
		assertEquals(R.id.manButton, ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.manButton)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.womanButton)).getCurrentTextColor());
		((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.womanButton);
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("女", text(a, R.id.sex_value_textview));
		await(() -> "false".equals(stored("gender")));

		a.findViewById(R.id.birthday_value_textview).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		// Moves the year wheel one item on while month and day stay, which yields the expected
		// 1961-05-01.
		year.setCurrentItem(year.getCurrentItem() + 1);
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("1961-05-01", text(a, R.id.birthday_value_textview));
		await(() -> "1961-05-01".equals(stored("birthday")));
		// Confirms that the successive updates left the telephone field of the record unchanged.
		assertEquals(PHONE, stored("telephone"));

		// a failed update says so and shows the value before the edit again
		server.stop();
		edit(a, R.id.height_layout, "180");
		await(() -> context.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
		// 175 was the last value the server accepted, so the failed 180 edit is rolled back to it.
		assertEquals("175", text(a, R.id.height_value_textview));
	}

	@Test
	public void emptyValueIsRefused() {
		SettingUserInfoDetailActivity a = Robolectric.buildActivity(SettingUserInfoDetailActivity.class).setup().get();
		// An empty email is refused: the toast appears, the dialog stays open and the shown value
		// is unchanged.
		AlertDialog dialog = edit(a, R.id.email_value_textview, "");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("demo@example.com", text(a, R.id.email_value_textview));
	}

	@Test
	public void editWithoutStoredUserStaysOnScreen() {
		// Clears the stored user after setUp's login, so the edit runs with no user available.
		Utils.setUser(context, null);
		SettingUserInfoDetailActivity a = Robolectric.buildActivity(SettingUserInfoDetailActivity.class).setup().get();
		edit(a, R.id.user_name_value_textview, "李四");
		assertEquals("李四", text(a, R.id.user_name_value_textview));
	}
}
