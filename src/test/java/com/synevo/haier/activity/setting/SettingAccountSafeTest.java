/*
 * Tests the account safety screens against the test server. The tests cover a password change
 * through user/Updatep, the rules checked before any request, a run with no stored user, and the
 * security phone and e-mail that are read from user/getmb and then edited. Each test logs in
 * first. PHONE and open come from SettingUserInfoTest, and the stored password starts as 123456,
 * as every case here assumes. changePassword fills the three fields, presses confirm and returns
 * the screen for checks.
 */
package com.synevo.haier.activity.setting;

import static com.synevo.haier.activity.setting.SettingUserInfoTest.PHONE;
import static com.synevo.haier.activity.setting.SettingUserInfoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.util.Utils;

import healthserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingAccountSafeTest extends ServerTestBase {

	@Before
	public void setUp() {
		logIn();
	}

	private SettingUpdatePasswordActivity changePassword(String oldPw, String newPw, String confirm) {
		SettingUpdatePasswordActivity a = Robolectric.buildActivity(SettingUpdatePasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.old_password_edittext)).setText(oldPw);
		((EditText) a.findViewById(R.id.new_password_edittext)).setText(newPw);
		((EditText) a.findViewById(R.id.confirm_new_password_edittext)).setText(confirm);
		// A change that passes the rules is answered later, so callers await the toast or the next
		// activity; a refusal by the rules shows at once.
		a.findViewById(R.id.confirm_update_button).performClick();
		return a;
	}

	/** Account safety → change password; the new password reaches user/Updatep and the login screen opens. */
	@Test
	public void passwordChangeOpensLogin() {
		SettingAccountSafeActivity safe = Robolectric.buildActivity(SettingAccountSafeActivity.class).setup().get();
		assertEquals("修改密码", text(open(safe, R.id.update_password_textview, SettingUpdatePasswordActivity.class), R.id.title));
		SettingUpdatePasswordActivity a = changePassword("123456", "654321", "654321");
		// peek leaves the intent queued, so the get on the next line can still read it.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(context.getString(R.string.update_password_success), ShadowToast.getTextOfLatestToast());
		// The store now holds the new password for the logged-in user.
		assertEquals("654321", Store.text(server.store().getUser(PHONE), "password"));
	}

	@Test
	public void wrongOldPasswordShowsError() {
		changePassword("000000", "654321", "654321");
		await(() -> context.getString(R.string.update_password_error).equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong old password the stored password is still the original one.
		assertEquals("123456", Store.text(server.store().getUser(PHONE), "password"));
	}

	/** The rules: new equal to old refused before any request; a mismatched confirmation marks its field. */
	@Test
	public void rulesRefuseBeforeRequest() {
		// No wait follows this call, because a new password equal to the old one is refused
		// without any request.
		SettingUpdatePasswordActivity a = changePassword("123456", "123456", "123456");
		assertEquals("新密码不可与原始密码一致", ShadowToast.getTextOfLatestToast());
		// No login screen is started after the refusal.
		assertNull(shadowOf(a).getNextStartedActivity());
		a = changePassword("123456", "654321", "654322");
		// A confirmation that differs by one digit sets an error on the confirm field.
		assertEquals(context.getString(R.string.comfirm_password_error),
				((EditText) a.findViewById(R.id.confirm_new_password_edittext)).getError().toString());
	}

	@Test
	public void noStoredUserIsNoCrash() {
		// With the stored user cleared, a phone edit still updates its text, and a password change
		// ends in the error toast rather than a crash.
		Utils.setUser(context, null);
		SettingPasswordSafeActivity a = Robolectric.buildActivity(SettingPasswordSafeActivity.class).setup().get();
		a.findViewById(R.id.security_phone_value_textview).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.value_edittext)).setText("13700000000");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("13700000000", text(a, R.id.security_phone_value_textview));
		changePassword("123456", "654321", "654321");
		assertEquals(context.getString(R.string.update_password_error), ShadowToast.getTextOfLatestToast());
	}

	/** Security phone and e-mail come from user/getmb (kept in prefs); an edit is posted and kept, a failed one told and undone. */
	@Test
	public void securityContactsShownAndEdited() {
		JsonObject mb = new JsonObject();
		mb.addProperty("mbtelephone", "13912345678");
		mb.addProperty("mbemail", "old@example.com");
		// The security contacts are placed on the server's user record so that user/getmb returns
		// them.
		server.store().updateUser(PHONE, mb);
		SettingAccountSafeActivity safe = Robolectric.buildActivity(SettingAccountSafeActivity.class).setup().get();
		SettingPasswordSafeActivity a = open(safe, R.id.passowrd_safe_textview, SettingPasswordSafeActivity.class);
		await(() -> "13912345678".equals(text(a, R.id.security_phone_value_textview)));
		assertEquals("old@example.com", text(a, R.id.security_email_value_textview));
		// The fetched values are also kept in the "setting" prefs, under security_phone and
		// security_email.
		SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertEquals("13912345678", prefs.getString("security_phone", null));

		a.findViewById(R.id.security_email_value_textview).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.value_edittext)).setText("new@example.com");
		dialog.findViewById(R.id.ok_button).performClick();
		// The edited value shows and is kept in prefs at once, but the server's copy changes only
		// after the post, so the test awaits it.
		assertEquals("new@example.com", text(a, R.id.security_email_value_textview));
		assertEquals("new@example.com", prefs.getString("security_email", null));
		await(() -> "new@example.com".equals(Store.text(server.store().getUser(PHONE), "mbemail")));

		// a failed update says so and shows and keeps the number before the edit again
		server.stop();
		a.findViewById(R.id.security_phone_value_textview).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.value_edittext)).setText("13700000000");
		dialog.findViewById(R.id.ok_button).performClick();
		await(() -> context.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912345678", text(a, R.id.security_phone_value_textview));
		assertEquals("13912345678", prefs.getString("security_phone", null));
	}
}
