// Stand-in for the app's health server (not available here): the JSON reply {"status", "message", "errmsg", "results"} that every endpoint answers with.
package healthserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/** A reply: status ("100" is success), message, errmsg and results (anything Gson can serialise, or null). */
public final class Reply {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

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

	public static Reply ok(String message, Object results) {
		return of("100", message, results);
	}

	/** A reply with any status that is no error (e.g. "104" of user/exist): errmsg empty. */
	public static Reply of(String status, String message, Object results) {
		return new Reply(status, message, "", results);
	}

	/** An error: the text in both message and errmsg. */
	public static Reply error(String status, String message) {
		return new Reply(status, message, message, null);
	}

	Reply httpStatus(int code) {
		this.httpStatus = code;
		return this;
	}

	int httpStatus() {
		return httpStatus;
	}

	String toJsonString() {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		o.addProperty("errmsg", errmsg);
		o.add("results", GSON.toJsonTree(results));
		return GSON.toJson(o);
	}

	@Override
	public String toString() {
		return httpStatus + " " + toJsonString();
	}
}
