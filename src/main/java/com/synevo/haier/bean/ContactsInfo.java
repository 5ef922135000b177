/*
 * Mutable holder for a contact's name and phone plus the phone of the user it belongs to; the
 * no-argument constructor leaves every field null or zero for the setters to fill.
 */
package com.synevo.haier.bean;

/**
 * 紧急联系人（数据库表），也用于手机通讯录的联系人
 */
public class ContactsInfo {

	private int id;
	private String userPhone; // 所属用户的手机号
	private String contactsName;
	private String contactsPhone;

	public ContactsInfo() {
	}

	/**
	 * Takes the phone first and the name second, the reverse of the field order above.
	 */
	public ContactsInfo(String contactsPhone, String contactsName) {
		this.contactsPhone = contactsPhone;
		this.contactsName = contactsName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}
}
