/*
 * Reads the device's phone entries from the contacts provider into a list of name and number
 * beans. The phone content URI yields one row per phone number. A contact with two numbers
 * therefore gives two entries, and a contact with no number gives none.
 */
package com.synevo.haier.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.synevo.haier.bean.ContactsInfo;

import java.util.ArrayList;

public class ContactsUtils {

	// 获得手机的联系人数据库信息
	public static ArrayList<ContactsInfo> getLocalContactsInfos(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContactsInfo> localContactsList = new ArrayList<ContactsInfo>();
		String[] phoneProjection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// A null selection and null sort order return every phone row, in whatever order the
		// provider gives.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				phoneProjection, null, null, null);
		// 遍历查询结果
		if (phoneCursor != null) {
			while(phoneCursor.moveToNext()) {
				ContactsInfo currentContactsInfo = new ContactsInfo();
				currentContactsInfo.setContactsPhone(
						phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				currentContactsInfo.setContactsName(
						phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				localContactsList.add(currentContactsInfo);
			}
			phoneCursor.close();
		}
		// The list is empty, never null, when the query returns null or finds no rows.
		return localContactsList;
	}
	
}
