/*
 * Tests the wristband settings and the SOS contacts screen with a user logged in. The two switches
 * are written to the "hetai" preferences and read back by a fresh instance. Contacts are typed
 * into slot views and committed by clicking the slot's contact icon. The database rows for PHONE
 * are then counted and read, while another user's row must stay untouched.
 */
package com.synevo.haier.activity.setting;

import static com.synevo.haier.activity.setting.SettingUserInfoTest.PHONE;
import static com.synevo.haier.activity.setting.SettingUserInfoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.bean.ContactsInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingWristTest extends ServerTestBase {

	@Before
	public void setUp() {
		// Each test starts logged in, so contact rows are tied to PHONE.
		logIn();
	}

	/** The two switches are saved and restored; the SOS row opens the contacts. */
	@Test
	public void switchesSavedAndSosRowOpensContacts() {
		SettingWristActivity a = Robolectric.buildActivity(SettingWristActivity.class).setup().get();
		// With fresh preferences, vibrate starts off and SOS SMS starts on.
		assertEquals("关闭", text(a, R.id.vibrate_checkbox_value_textview));
		assertEquals("打开", text(a, R.id.sos_sms_checkbox_value_textview));
		a.findViewById(R.id.vibrate_checkbox).performClick();
		a.findViewById(R.id.sos_sms_checkbox).performClick();
		assertEquals("打开", text(a, R.id.vibrate_checkbox_value_textview));
		assertEquals("关闭", text(a, R.id.sos_sms_checkbox_value_textview));
		// Only vibrate is read from the preferences directly; the SOS state is checked through the
		// rebuilt screen below.
		assertTrue(context.getSharedPreferences("hetai", Context.MODE_PRIVATE).getBoolean("vibrate", false));

		// A second instance proves that both states are restored from storage, not kept in the
		// first activity.
		SettingWristActivity again = Robolectric.buildActivity(SettingWristActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.vibrate_checkbox)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.sos_sms_checkbox)).isChecked());
		assertEquals("紧急联系人", text(open(again, R.id.sos_contacts_layout, SettingSOSContactsActivity.class), R.id.title));
	}

	/**
	 * Slot 1 selects the first set of views, and any other number selects slot 2. The name and
	 * phone are filled, then the slot's contact image view is clicked. The tests rely on that
	 * click to save the entry, refuse it, or remove it when both fields are empty.
	 */
	private static void type(Activity a, int slot, String name, String phone) {
		int[] ids = slot == 1 ? new int[] { R.id.sos_contact_1_name_edittext, R.id.sos_contact_1_phone_edittext, R.id.sos_contact_1_contact_imageview }
				: new int[] { R.id.sos_contact_2_name_edittext, R.id.sos_contact_2_phone_edittext, R.id.sos_contact_2_contact_imageview };
		((EditText) a.findViewById(ids[0])).setText(name);
		((EditText) a.findViewById(ids[1])).setText(phone);
		a.findViewById(ids[2]).performClick();
	}

	private List<ContactsInfo> rows(String userPhone) throws Exception {
		// Filters by userPhone, so each call sees only one user's contacts. oneEmptyFieldIsRefused
		// allows findAll to return null when nothing was saved.
		return DbUtils.create(context).findAll(Selector.from(ContactsInfo.class).where("userPhone", "=", userPhone));
	}

	/** Contacts added, edited and removed per slot in the database, for the current user only. */
	@Test
	public void contactsAddedEditedRemoved() throws Exception {
		// A contact of another user makes the counter and the deletes prove that they touch only
		// PHONE's rows.
		ContactsInfo other = new ContactsInfo("13700000000", "别人的");
		other.setUserPhone("13811111111");
		DbUtils.create(context).saveOrUpdate(other);
		SettingSOSContactsActivity a = Robolectric.buildActivity(SettingSOSContactsActivity.class).setup().get();
		// The other user's row is not counted, so the counter starts at 0 of 3.
		assertEquals("联系人(0/3)", text(a, R.id.contacts_number_textview));

		// The add layout switches slot 1 into its edit state before typing.
		a.findViewById(R.id.sos_contact_1_add_status_layout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sos_contact_1_edit_status_layout).getVisibility());
		type(a, 1, "王五", "13600000001");
		a.findViewById(R.id.sos_contact_2_add_status_layout).performClick();
		type(a, 2, "赵六", "13600000002");
		// Two slots committed gives 2 of 3, and slot 1 falls back to its normal display state.
		assertEquals("联系人(2/3)", text(a, R.id.contacts_number_textview));
		assertEquals("赵六", text(a, R.id.sos_contact_2_name_textview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sos_contact_1_normal_status_layout).getVisibility());

		// The edit icon refills the fields with the saved values.
		a.findViewById(R.id.sos_contact_1_edit_imageview).performClick();
		assertEquals("王五", ((EditText) a.findViewById(R.id.sos_contact_1_name_edittext)).getText().toString());
		type(a, 1, "王五", "13600000009");
		assertEquals("13600000009", text(a, R.id.sos_contact_1_phone_textview));
		// get(0) relies on slot 1's row being returned first.
		assertEquals("13600000009", rows(PHONE).get(0).getContactsPhone());

		a.findViewById(R.id.sos_contact_2_edit_imageview).performClick();
		// Clearing both fields removes slot 2's contact. The counter drops to 1 of 3, PHONE keeps
		// one row, and the other user's row remains.
		type(a, 2, "", "");
		assertEquals("联系人(1/3)", text(a, R.id.contacts_number_textview));
		assertEquals(1, rows(PHONE).size());
		assertEquals(1, rows("13811111111").size());
	}

	@Test
	public void oneEmptyFieldIsRefused() throws Exception {
		SettingSOSContactsActivity a = Robolectric.buildActivity(SettingSOSContactsActivity.class).setup().get();
		a.findViewById(R.id.sos_contact_1_add_status_layout).performClick();
		// A name without a phone is refused: a toast is shown, the slot stays in edit state, and
		// nothing is saved.
		type(a, 1, "王五", "");
		assertEquals("姓名或手机号不能一个为空，一个不为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sos_contact_1_edit_status_layout).getVisibility());
		assertTrue(rows(PHONE) == null || rows(PHONE).isEmpty());
	}
}
