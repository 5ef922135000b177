/*
 * Profile that is both sent as a request body and cached on the device: Utils turns it into JSON
 * with Gson and keeps it in preferences, so every field, password included, ends up in that stored
 * text. Fields with no getter are still serialized, since Gson reads fields directly.
 */
package com.synevo.haier.bean;

/**
 * 用户信息，也是注册和修改用户信息时提交的内容
 */
public class User {

	private String username;
	private String telephone;
	private String password;
	private String realname;
	/**
	 * Gson calls the implicit no-argument constructor, so a stored text without this key still
	 * yields true.
	 */
	private boolean gender = true; // true 男
	private String birthday; // yyyy-MM-dd
	private String height;
	private String weight;
	private String step;
	private String idcard;
	private String email;
	private String mbtelephone;
	private String mbemail;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public boolean isGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Only written here; the value leaves the object through serialization.
	 */
	public void setMbtelephone(String mbtelephone) {
		this.mbtelephone = mbtelephone;
	}

	public void setMbemail(String mbemail) {
		this.mbemail = mbemail;
	}
}
