/*
 * Tests ContactsUtils.getLocalContactsInfos through a fake provider registered under the contacts
 * authority. The expected result is one ContactsInfo for each phone row, in the provider's row
 * order.
 */
package com.synevo.haier.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.synevo.haier.bean.ContactsInfo;

@RunWith(RobolectricTestRunner.class)
public class ContactsUtilsTest {

	/** A contacts provider with two people, one of them with two numbers. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds a contact id, a display name and a number. Contact 1 has two numbers.
		 */
		private static final Object[][] PHONES = { { 1L, "张三", "13800000001" }, { 1L, "张三", "010-12345678" }, { 2L, "李四", "13900000002" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the phone URI is answered; any other URI returns null.
			if (!Phone.CONTENT_URI.equals(uri)) {
				return null;
			}
			String[] all = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
			// The cursor holds only the requested columns, in the requested order. The projection
			// must be non-null and name only the three columns in all, or the lookup below fails.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : PHONES) {
				Object[] out = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					out[i] = row[java.util.Arrays.asList(all).indexOf(projection[i])];
				}
				c.addRow(out);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** One ContactsInfo (name, phone) per phone row of the contacts provider. */
	@Test
	public void onePerPhoneRow() {
		// The provider must be registered before ContactsUtils queries it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		List<ContactsInfo> list = ContactsUtils.getLocalContactsInfos(RuntimeEnvironment.getApplication());
		// Three rows give three entries. Index 1 is 张三's second number, so one contact can appear
		// twice.
		assertEquals(3, list.size());
		assertEquals("张三", list.get(1).getContactsName());
		assertEquals("010-12345678", list.get(1).getContactsPhone());
		assertEquals("李四", list.get(2).getContactsName());
		assertEquals("13900000002", list.get(2).getContactsPhone());
	}
}
