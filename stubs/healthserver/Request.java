// Stand-in for the app's health server (not available here): one request as an endpoint sees it (query parameters, JSON body, base URL).
package healthserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request to an endpoint: its query parameters (URL-decoded, UTF-8; GET and POST may both carry them),
 * its body parsed as JSON (the app posts Gson-serialised beans or maps; an empty object if there is none),
 * and the server's base URL as the client reached it (for endpoints that answer with URLs of pages the
 * stand-in serves).
 */
public final class Request {

	private final HealthServer server;
	private final String method;
	private final String path;
	private final String name;
	private final Map<String, String> query;
	private final JsonElement bodyElement;
	private final JsonObject body;
	private final String rawBody;
	private final Map<String, String> headers;
	private final String baseUrl;

	Request(HealthServer server, String method, String path, String name, Map<String, String> query,
			String rawBody, Map<String, String> headers, String baseUrl) {
		this.server = server;
		this.method = method;
		this.path = path;
		this.name = name;
		TreeMap<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, String> e : query.entrySet()) {
			q.putIfAbsent(e.getKey(), e.getValue());
		}
		this.query = Collections.unmodifiableMap(q);
		this.rawBody = rawBody == null ? "" : rawBody;
		this.bodyElement = parseBody(this.rawBody);
		this.body = bodyElement.isJsonObject() ? bodyElement.getAsJsonObject() : new JsonObject();
		TreeMap<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		h.putAll(headers);
		this.headers = Collections.unmodifiableMap(h);
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	/**
	 * A request made in-process (no HTTP), e.g. for a test that calls an endpoint directly:
	 * {@code server.endpoint("user/login").handle(Request.create(server, "user/login", Map.of(), body))}.
	 */
	public static Request create(HealthServer server, String name, Map<String, String> query, JsonObject body) {
		return new Request(server, body == null ? "GET" : "POST", "/api/" + name,
				name, query == null ? Map.of() : query, body == null ? "" : body.toString(), Map.of(),
				server.baseUrl());
	}

	/** The HTTP method, e.g. "GET" or "POST". */
	public String method() {
		return method;
	}

	/** The decoded request path, e.g. "/api/user/login". */
	public String path() {
		return path;
	}

	/** The endpoint's route name, e.g. "user/login". */
	public String name() {
		return name;
	}

	/** The query parameters, URL-decoded; names match case-insensitively; the first of repeated names wins. */
	public Map<String, String> query() {
		return query;
	}

	/** The body as a JSON object (empty if there is none, or if the body is no object). */
	public JsonObject body() {
		return body;
	}

	/** The body as whatever JSON it is (e.g. an array); JsonNull if there is none. */
	public JsonElement bodyElement() {
		return bodyElement;
	}

	/** The body as the text it came as. */
	public String rawBody() {
		return rawBody;
	}

	/** A request header (case-insensitive name), or null. */
	public String header(String name) {
		return headers.get(name);
	}

	/**
	 * A parameter: looked up in the query and then in the body, names matched case-insensitively (an exact
	 * match in the body wins over one that differs in case). Strings, numbers and booleans come back as text
	 * ("true", "65"); a nested object or array as its JSON; absent or JSON null gives null.
	 */
	public String param(String name) {
		String v = query.get(name);
		if (v != null) {
			return v;
		}
		return Store.text(body, name);
	}

	/** {@link #param(String)}, or the default when it is absent. */
	public String param(String name, String defaultValue) {
		String v = param(name);
		return v == null ? defaultValue : v;
	}

	/** {@link #param(String)} trimmed; null when absent or blank. */
	public String nonBlank(String name) {
		String v = param(name);
		if (v == null) {
			return null;
		}
		v = v.trim();
		return v.isEmpty() ? null : v;
	}

	/** Whether the parameter is present (in the query or the body) and not null. */
	public boolean has(String name) {
		return param(name) != null;
	}

	/** The server's base URL as the client reached it, ending in "/", e.g. "http://127.0.0.1:8010/". */
	public String baseUrl() {
		return baseUrl;
	}

	/** A URL on this server: the base URL followed by the relative path, e.g. url("download/app.apk"). */
	public String url(String relativePath) {
		String p = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
		return baseUrl + p;
	}

	public HealthServer server() {
		return server;
	}

	/** The server's in-memory store. */
	public Store store() {
		return server.store();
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
