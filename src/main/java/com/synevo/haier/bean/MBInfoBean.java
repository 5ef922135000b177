package com.synevo.haier.bean;

/**
 * Holds two strings, an email and a telephone, with no checks on either.
 */
public class MBInfoBean {

	private String Mbemail;
	private String Mbtelephone;

	public String getMbemail() {
		return Mbemail;
	}

	public void setMbemail(String mbemail) {
		Mbemail = mbemail;
	}

	public String getMbtelephone() {
		return Mbtelephone;
	}

	public void setMbtelephone(String mbtelephone) {
		Mbtelephone = mbtelephone;
	}

}
