// Stand-in for the app's health server (not available here): the JSON reply {"status", "message", "errmsg", "results"} that every endpoint answers with.
package healthserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * A reply of the health server: {@code {"status": "...", "message": "...", "errmsg": "...", "results": ...}}.
 * "100" is success unless an endpoint says otherwise. {@code results} is any object Gson can serialise
 * (a bean, a Map, a List, a JsonElement) or null.
 */
public final class Reply {

	/** Success status of the app's protocol. */
	public static final String OK = "100";

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final String status;
	private final String message;
	private final String errmsg;
	private final Object results;
	private int httpStatus = 200;

	private Reply(String status, String message, String errmsg, Object results) {
		this.status = status;
		this.message = message;
		this.errmsg = errmsg;
		this.results = results;
	}

	/** Success: status "100", the message, and the results (may be null). */
	public static Reply ok(String message, Object results) {
		return new Reply(OK, message, "", results);
	}

	/** Success without results. */
	public static Reply ok(String message) {
		return new Reply(OK, message, "", null);
	}

	/** A reply with any status that is no error (e.g. "104" of user/exist): message only, errmsg empty. */
	public static Reply of(String status, String message, Object results) {
		return new Reply(status, message, "", results);
	}

	/** An error: the status, and the text in both message and errmsg. */
	public static Reply error(String status, String message) {
		return new Reply(status, message, message, null);
	}

	/** An error that still carries results. */
	public static Reply error(String status, String message, Object results) {
		return new Reply(status, message, message, results);
	}

	/** Sets the HTTP status code of the answer (200 unless set). */
	public Reply httpStatus(int code) {
		this.httpStatus = code;
		return this;
	}

	public int httpStatus() {
		return httpStatus;
	}

	public String status() {
		return status;
	}

	public String message() {
		return message;
	}

	public String errmsg() {
		return errmsg;
	}

	public Object results() {
		return results;
	}

	public boolean isOk() {
		return OK.equals(status);
	}

	/** The reply as a JSON object; all four keys are always present (results may be null). */
	public JsonObject toJson() {
		JsonObject o = new JsonObject();
		o.addProperty("status", status == null ? "" : status);
		o.addProperty("message", message == null ? "" : message);
		o.addProperty("errmsg", errmsg == null ? "" : errmsg);
		JsonElement r = results == null ? JsonNull.INSTANCE
				: results instanceof JsonElement ? (JsonElement) results : GSON.toJsonTree(results);
		o.add("results", r);
		return o;
	}

	public String toJsonString() {
		return GSON.toJson(toJson());
	}

	@Override
	public String toString() {
		return httpStatus + " " + toJsonString();
	}
}
