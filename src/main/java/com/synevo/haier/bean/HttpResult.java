/*
 * Envelope that Gson fills from each server reply; HttpClient also builds one itself on failure,
 * putting the HTTP code in status and the body or exception text in message.
 */
package com.synevo.haier.bean;

/**
 * 服务器的返回：{"status","message","errmsg","results"}
 */
public class HttpResult {

	private String status;
	private String message;
	private String errmsg;
	/**
	 * Declared as Object, so Gson turns JSON objects into maps and arrays into lists that callers
	 * must convert.
	 */
	private Object results;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public Object getResults() {
		return results;
	}
}
