/*
 * Walks the three password-recovery ways, e-mail, phone and ID card, against the test server from
 * ServerTestBase. Screens are chained by waiting until an activity has started another one, which
 * happens after its HTTP reply, then building the next activity from that intent. The server's
 * store is seeded, or its user/forget route wrapped, to control and count what the screens send.
 * Toasts and error-tip texts carry the server's or the app's messages.
 */
package com.synevo.haier.activity.findpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.LoginActivity;

import healthserver.Endpoint;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest extends ServerTestBase {

	/** The screen the activity started (after waiting for an HTTP answer), opened from its Intent. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Peeking leaves the intent queued; getNextStartedActivity then removes it, so a later
		// call on the same activity sees only the following start.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the way from the login screen through SelectFindPasswordWayActivity. */
	private static <T extends Activity> T way(int button, Class<T> cls) {
		// A fresh login screen on each call, so every way starts from the same place.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password_textview).performClick();
		SelectFindPasswordWayActivity select = next(login, SelectFindPasswordWayActivity.class);
		select.findViewById(button).performClick();
		return next(select, cls);
	}

	/**
	 * All three way screens share next_button, so one helper types the value and submits.
	 */
	private static void submit(Activity way, int edittext, String value) {
		((EditText) way.findViewById(edittext)).setText(value);
		way.findViewById(R.id.next_button).performClick();
	}

	/** The e-mail way: the details go to the security e-mail set in the app; the success screen sends again or returns to login. */
	@Test
	public void emailWayReachesSendEmailSuccess() {
		// Gives user 13800000000 the security e-mail that is submitted below, so the e-mail lookup
		// succeeds.
		JsonObject mb = new JsonObject();
		mb.addProperty("mbemail", "safe@example.com");
		server.store().updateUser("13800000000", mb);
		FindPasswordEmailWayActivity email = way(R.id.email_button, FindPasswordEmailWayActivity.class);
		submit(email, R.id.email_edittext, "safe@example.com");
		SendEmailSuccessActivity success = next(email, SendEmailSuccessActivity.class);
		// The success screen stays open, so both of its buttons are clicked on it in turn and each
		// started intent is checked separately.
		success.findViewById(R.id.re_send_email_to_find_password_button).performClick();
		next(success, FindPasswordEmailWayActivity.class);
		success.findViewById(R.id.return_to_login_button).performClick();
		next(success, LoginActivity.class);
	}

	/** The phone and ID-card ways: the server's message, then the login. */
	@Test
	public void phoneAndIdCardWaysShowServerMessage() {
		FindPasswordPhoneWayActivity phone = way(R.id.phone_number_button, FindPasswordPhoneWayActivity.class);
		submit(phone, R.id.phone_edittext, "13800000000");
		next(phone, LoginActivity.class);
		// The phone way echoes the number as typed, while the ID-card way's message below masks
		// the middle digits, as 138****0000.
		assertEquals("密码已发送到您的手机 13800000000", ShadowToast.getTextOfLatestToast());

		FindPasswordIDCardWayActivity idcard = way(R.id.id_card_number_button, FindPasswordIDCardWayActivity.class);
		submit(idcard, R.id.idcard_edittext, "110101196005010011");
		next(idcard, LoginActivity.class);
		assertEquals("密码已发送到您的手机 138****0000", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownEmailShowsErrorTipAndBackCloses() {
		// Opened directly rather than through the login chain, since only this screen's error path
		// is under test.
		FindPasswordEmailWayActivity email = Robolectric.buildActivity(FindPasswordEmailWayActivity.class).setup().get();
		submit(email, R.id.email_edittext, "nobody@example.com");
		// The tip is filled only after the server replies, so the test waits for non-empty text.
		await(() -> text(email, R.id.email_not_exist_error_tip).length() > 0);
		assertEquals("该用户不存在", text(email, R.id.email_not_exist_error_tip));
		// A failed lookup starts no screen.
		assertNull(shadowOf(email).getNextStartedActivity());
		email.findViewById(R.id.back_imageview).performClick();
		assertTrue(email.isFinishing());
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Wraps the real endpoint so every request is counted but still answered as before.
		Endpoint forget = server.endpoint("user/forget");
		server.route("user/forget", req -> {
			requests.incrementAndGet();
			return forget.handle(req);
		});
		Activity phone = Robolectric.buildActivity(FindPasswordPhoneWayActivity.class).setup().get();
		Activity email = Robolectric.buildActivity(FindPasswordEmailWayActivity.class).setup().get();
		Activity idcard = Robolectric.buildActivity(FindPasswordIDCardWayActivity.class).setup().get();
		// A lone space must count as empty, just like the empty strings in the other two fields.
		submit(phone, R.id.phone_edittext, " ");
		submit(email, R.id.email_edittext, "");
		submit(idcard, R.id.idcard_edittext, "");
		// The sleep gives any request that was sent time to reach the server before the count is
		// read; idling then applies the posted UI updates.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, requests.get());
		assertEquals(context.getString(R.string.please_input_regist_phone), text(phone, R.id.phone_not_exist_error_tip));
		assertEquals(context.getString(R.string.please_input_saft_email), text(email, R.id.email_not_exist_error_tip));
		assertEquals(context.getString(R.string.please_input_idcard), text(idcard, R.id.idcard_number_error_tip));
	}
}
