package com.synevo.haier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.devices.ConnectDevicesActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

	private LoginActivity login(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username_edittext)).setText(phone);
		((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	/** The app process is HAIERApplication and the launcher is the login screen. */
	@Test
	public void launcherOpensLogin() {
		assertTrue(context instanceof HAIERApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
	}

	/**
	 * A good login makes the server's user record the current user and opens ConnectDevicesActivity.
	 * The stand-in listens on a free port that only the server setting names, not on the address in the code.
	 */
	@Test
	public void goodLoginStoresUser() {
		LoginActivity activity = login("13800000000", "123456");
		await(() -> Utils.getUser(context) != null);
		assertEquals("13800000000", Utils.getUser(context).getTelephone());
		assertEquals("张三", Utils.getUser(context).getRealname());
		assertEquals(ConnectDevicesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity activity = login("13800000000", "bad");
		TextView tip = activity.findViewById(R.id.error_tip);
		await(() -> tip.getText().length() > 0);
		assertEquals("用户名或密码错误", tip.getText().toString());
		assertNull(Utils.getUser(context));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		TextView phoneTip = login("", "123456").findViewById(R.id.error_tip);
		TextView passwordTip = login("13800000000", "").findViewById(R.id.error_tip);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.uesrname_not_null), phoneTip.getText().toString());
		assertEquals(context.getString(R.string.password_not_null), passwordTip.getText().toString());
	}
}
