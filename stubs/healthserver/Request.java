// Stand-in for the app's health server (not available here): one request as an endpoint sees it (query parameters, JSON body, base URL).
package healthserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** A request to an endpoint: query parameters, the body parsed as JSON, and the base URL the client reached. */
public final class Request {

	private final Store store;
	private final String method;
	private final String path;
	private final Map<String, String> query;
	private final JsonObject body;
	private final String rawBody;
	private final String baseUrl;

	Request(Store store, String method, String path, Map<String, String> query, String rawBody, String baseUrl) {
		this.store = store;
		this.method = method;
		this.path = path;
		TreeMap<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, String> e : query.entrySet()) {
			q.putIfAbsent(e.getKey(), e.getValue());
		}
		this.query = q;
		this.rawBody = rawBody;
		JsonElement parsed = parseBody(rawBody);
		this.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		this.baseUrl = baseUrl;
	}

	/** The body as a JSON object (empty if there is none, or if the body is no object). */
	public JsonObject body() {
		return body;
	}

	/** A parameter from the query, else the body (names matched case-insensitively, values as text); null if absent. */
	public String param(String name) {
		String v = query.get(name);
		return v != null ? v : Store.text(body, name);
	}

	public String param(String name, String defaultValue) {
		String v = param(name);
		return v == null ? defaultValue : v;
	}

	/** {@link #param(String)} trimmed; null when absent or blank. */
	public String nonBlank(String name) {
		String v = param(name);
		return v == null || v.trim().isEmpty() ? null : v.trim();
	}

	/** A URL on this server, e.g. url("download/app.apk"). */
	public String url(String relativePath) {
		return baseUrl + relativePath;
	}

	public Store store() {
		return store;
	}

	@Override
	public String toString() {
		return method + " " + path + (query.isEmpty() ? "" : " " + query) + (rawBody.isEmpty() ? "" : " " + rawBody);
	}

	// ---- parsing ----

	/** Parses a raw (still encoded) query string or form body into a map (first value of a name wins). */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> out = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return out;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			out.putIfAbsent(k, v);
		}
		return out;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray '%' that is no escape: keep the text as sent
		}
	}

	private static JsonElement parseBody(String raw) {
		String t = raw.trim();
		if (t.isEmpty()) {
			return com.google.gson.JsonNull.INSTANCE;
		}
		if (t.startsWith("{") || t.startsWith("[") || t.startsWith("\"")) {
			return JsonParser.parseString(t); // malformed JSON throws: answered with 400
		}
		if (t.contains("=")) { // a form-encoded body: its fields as a JSON object of strings
			JsonObject o = new JsonObject();
			for (Map.Entry<String, String> e : parseQuery(t).entrySet()) {
				o.add(e.getKey(), new JsonPrimitive(e.getValue()));
			}
			return o;
		}
		return JsonParser.parseString(t);
	}
}
