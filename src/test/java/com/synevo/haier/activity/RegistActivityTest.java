package com.synevo.haier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.user.UserBirthdayActivity;
import com.synevo.haier.activity.user.UserHeightActivity;
import com.synevo.haier.activity.user.UserRealNameActivity;
import com.synevo.haier.activity.user.UserSexActivity;
import com.synevo.haier.activity.user.UserStepActivity;
import com.synevo.haier.activity.user.UserWeightActivity;
import com.synevo.haier.bean.User;
import com.synevo.haier.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends ServerTestBase {

	private static final String PHONE = "13911112222";

	/** The screen the activity started, opened from its Intent (waiting for an HTTP answer first). */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private RegistActivity fillRegist(String phone, String password, String confirm) {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.username_edittext, phone);
		type(regist, R.id.password_edittext, password);
		type(regist, R.id.comfirm_password_edittext, confirm);
		regist.findViewById(R.id.regist_button).performClick();
		return regist;
	}

	private static void drag(View wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 10 + dy, 0));
	}

	/** Login → register → each step → user/reg → success screen → the new user logs in. */
	@Test
	public void registerThroughTheWizardThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.not_regist_textview).performClick();
		assertNull(Utils.getUser(context).getTelephone());
		RegistActivity regist = next(login, RegistActivity.class);
		type(regist, R.id.username_edittext, PHONE);
		type(regist, R.id.password_edittext, "abc123");
		type(regist, R.id.comfirm_password_edittext, "abc123");
		regist.findViewById(R.id.regist_button).performClick();

		UserRealNameActivity realname = next(regist, UserRealNameActivity.class);
		assertEquals(PHONE, Utils.getUser(context).getTelephone());
		type(realname, R.id.realname_edittext, "李四");
		realname.findViewById(R.id.next_button).performClick();

		UserBirthdayActivity birthday = next(realname, UserBirthdayActivity.class);
		View year = birthday.findViewById(R.id.year);
		drag(year, year.getHeight() / 5f * 3.5f); // down by three rows: three years back
		birthday.findViewById(R.id.next_button).performClick();
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.YEAR, -3);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(expected.getTime()), Utils.getUser(context).getBirthday());

		UserSexActivity sex = next(birthday, UserSexActivity.class);
		sex.findViewById(R.id.womanButton).performClick();
		sex.findViewById(R.id.next_button).performClick();

		UserHeightActivity height = next(sex, UserHeightActivity.class);
		height.findViewById(R.id.next_button).performClick();
		shadowOf(height).getNextStartedActivity();
		height.findViewById(R.id.next_button).performClick(); // back from weight, next again
		assertEquals("160", Utils.getUser(context).getHeight());

		UserWeightActivity weight = next(height, UserWeightActivity.class);
		type(weight, R.id.weight_edittext, "65");
		weight.findViewById(R.id.next_button).performClick();
		UserStepActivity step = next(weight, UserStepActivity.class);
		type(step, R.id.step_edittext, "8000");
		step.findViewById(R.id.next_button).performClick();

		RegistSuccessActivity success = next(step, RegistSuccessActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, text(success, R.id.username_textview));
		assertEquals("abc123", text(success, R.id.password_textview));
		JsonObject stored = server.store().getUser(PHONE);
		assertEquals("李四 false 160 65 8000", stored.get("realname").getAsString() + " " + stored.get("gender")
				+ " " + stored.get("height").getAsString() + " " + stored.get("weight").getAsString() + " "
				+ stored.get("step").getAsString());

		Utils.setUser(context, null);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_edittext, PHONE);
		type(login, R.id.password_edittext, "abc123");
		login.findViewById(R.id.login_button).performClick();
		await(() -> Utils.getUser(context) != null);
		assertEquals("李四", Utils.getUser(context).getRealname());
	}

	@Test
	public void takenPhoneShowsTheServerMessage() {
		Utils.setUser(context, new User());
		RegistActivity regist = fillRegist("13800000000", "abc123", "abc123");
		TextView tip = regist.findViewById(R.id.username_tip_textview);
		await(() -> tip.getCurrentTextColor() == Color.RED);
		assertEquals("该手机号已注册", tip.getText().toString());
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	/** Saripaar rules: the first broken one shows its message in red under its field, and nothing is sent. */
	@Test
	public void brokenRulesShowTheirMessages() throws Exception {
		RegistActivity shortPassword = fillRegist(PHONE, "12345", "12345");
		RegistActivity shortPhone = fillRegist("1391111", "abc123", "abc123");
		RegistActivity mismatch = fillRegist(PHONE, "abc123", "abc124");
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.password_error), text(shortPassword, R.id.password_tip_textview));
		assertEquals(Color.RED, ((TextView) shortPassword.findViewById(R.id.password_tip_textview)).getCurrentTextColor());
		assertEquals(context.getString(R.string.phone_number_error), text(shortPhone, R.id.username_tip_textview));
		assertEquals(context.getString(R.string.comfirm_password_error), text(mismatch, R.id.comfirm_password_tip_textview));
		assertNull(shadowOf(shortPassword).getNextStartedActivity());
		assertNull(shadowOf(mismatch).getNextStartedActivity());
	}

	/** Skipping a step clears its field; the skip on the last step still registers. */
	@Test
	public void skippedStepsLeaveTheirFieldsEmpty() {
		User user = new User();
		user.setTelephone(PHONE);
		user.setPassword("abc123");
		user.setBirthday("1980-01-01");
		user.setHeight("170");
		user.setWeight("70");
		Utils.setUser(context, user);
		Activity birthday = Robolectric.buildActivity(UserBirthdayActivity.class).setup().get();
		birthday.findViewById(R.id.skip_textview).performClick();
		Activity height = Robolectric.buildActivity(UserHeightActivity.class).setup().get();
		height.findViewById(R.id.skip_textview).performClick();
		Activity weight = Robolectric.buildActivity(UserWeightActivity.class).setup().get();
		weight.findViewById(R.id.skip_textview).performClick();
		while (shadowOf(weight).getNextStartedActivity() != null) {
			// the three skips each opened the next step
		}
		Activity step = Robolectric.buildActivity(UserStepActivity.class).setup().get();
		step.findViewById(R.id.skip_textview).performClick();
		next(step, RegistSuccessActivity.class);
		JsonObject stored = server.store().getUser(PHONE);
		assertEquals("", stored.get("birthday").getAsString() + stored.get("height").getAsString() + stored.get("weight").getAsString());
	}

	/** A refused user/reg ("2") shows errmsg and returns to the first step; empty fields are refused with a toast. */
	@Test
	public void refusedRegistrationAndEmptyFields() {
		User user = new User();
		user.setTelephone("13800000000");
		user.setPassword("abc123");
		Utils.setUser(context, user);
		UserStepActivity step = Robolectric.buildActivity(UserStepActivity.class).setup().get();
		step.findViewById(R.id.next_button).performClick();
		assertEquals(context.getString(R.string.step_not_null), ShadowToast.getTextOfLatestToast());
		type(step, R.id.step_edittext, "8000");
		step.findViewById(R.id.next_button).performClick();
		await(() -> shadowOf(step).peekNextStartedActivity() != null);
		Intent back = shadowOf(step).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		Activity weight = Robolectric.buildActivity(UserWeightActivity.class).setup().get();
		weight.findViewById(R.id.next_button).performClick();
		assertEquals(context.getString(R.string.weight_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(weight).getNextStartedActivity());
		Activity realname = Robolectric.buildActivity(UserRealNameActivity.class).setup().get();
		realname.findViewById(R.id.next_button).performClick();
		assertEquals(context.getString(R.string.realname_not_null), ShadowToast.getTextOfLatestToast());
	}

	/** The login details go by SMS to the user's own phone; "in app" opens login on a fresh task. */
	@Test
	public void successScreenSendsSmsAndEntersTheApp() {
		User user = new User();
		user.setTelephone(PHONE);
		user.setPassword("abc123");
		Utils.setUser(context, user);
		RegistSuccessActivity success = Robolectric.buildActivity(RegistSuccessActivity.class).setup().get();
		success.findViewById(R.id.send_to_phone_button).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertNotNull(sms);
		assertEquals(PHONE, sms.getDestinationAddress());
		assertEquals("用户名：" + PHONE + " , 密码: abc123", sms.getText());
		success.findViewById(R.id.in_app_button).performClick();
		Intent in = shadowOf(success).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
