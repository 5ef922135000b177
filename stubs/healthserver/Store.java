// Stand-in for the app's health server (not available here): the in-memory store of users (loaded from users.json), sent notices and each part's own data.
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The stand-in's memory. Users are keyed by telephone, each kept as the JSON object the app sent
 * (so every field it posts is kept and given back); the fields of the app's User bean are username,
 * telephone, password, realname, gender (boolean, true = man), birthday ("yyyy-MM-dd"), height, weight,
 * step, idcard, email, mbtelephone, mbemail. Every method is synchronized on the store and hands out
 * copies, never the stored objects.
 */
public class Store {

	/** A notice the server "sent" (nothing leaves the machine): channel "email" or "sms", address, text. */
	public record Notice(String channel, String to, String text) {
	}

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final List<Notice> notices = new ArrayList<>();
	private final Map<String, Object> parts = new HashMap<>();

	/** A store holding the users of the data file users.json. */
	public Store() {
		JsonElement data = readDataFile("users.json");
		if (data == null) {
			System.err.println("healthserver: users.json not found; starting without users");
			return;
		}
		JsonArray list = data.isJsonArray() ? data.getAsJsonArray()
				: data.isJsonObject() && data.getAsJsonObject().has("users")
						? data.getAsJsonObject().getAsJsonArray("users") : new JsonArray();
		for (JsonElement e : list) {
			if (e.isJsonObject()) {
				addUser(e.getAsJsonObject());
			}
		}
	}

	// ---- data files ----

	/**
	 * Reads a data file of the stand-in as JSON: the class-path resource /healthserver/NAME, or else the
	 * file stubs/healthserver/NAME relative to the working directory (running from the project root).
	 * Null when neither exists.
	 */
	public static JsonElement readDataFile(String fileName) {
		try (InputStream in = Store.class.getResourceAsStream("/healthserver/" + fileName)) {
			if (in != null) {
				try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					return JsonParser.parseReader(r);
				}
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		Path file = Path.of("stubs", "healthserver", fileName);
		if (Files.isRegularFile(file)) {
			try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(r);
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return null;
	}

	// ---- users ----

	/** Whether a user with this telephone exists. */
	public synchronized boolean hasUser(String telephone) {
		return telephone != null && users.containsKey(telephone.trim());
	}

	/** A copy of the user with this telephone, or null. */
	public synchronized JsonObject getUser(String telephone) {
		if (telephone == null) {
			return null;
		}
		JsonObject u = users.get(telephone.trim());
		return u == null ? null : u.deepCopy();
	}

	/**
	 * A copy of the first user whose field (name matched case-insensitively) equals the value, ignoring
	 * case and surrounding blanks; null when none does or the value is blank.
	 */
	public synchronized JsonObject findUser(String field, String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String wanted = value.trim();
		for (JsonObject u : users.values()) {
			String v = text(u, field);
			if (v != null && v.trim().equalsIgnoreCase(wanted)) {
				return u.deepCopy();
			}
		}
		return null;
	}

	/** Copies of all users, in the order they were added. */
	public synchronized List<JsonObject> users() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject u : users.values()) {
			out.add(u.deepCopy());
		}
		return out;
	}

	/**
	 * Adds a copy of the user, keyed by its telephone (trimmed). False, and nothing stored, when the
	 * telephone is missing or blank or already taken.
	 */
	public synchronized boolean addUser(JsonObject user) {
		String tel = text(user, "telephone");
		if (tel == null || tel.trim().isEmpty() || users.containsKey(tel.trim())) {
			return false;
		}
		JsonObject copy = user.deepCopy();
		copy.addProperty("telephone", tel.trim());
		users.put(tel.trim(), copy);
		return true;
	}

	/**
	 * Merges the given fields into the stored user with this telephone (each key replaces the stored key of
	 * the same name, matched case-insensitively; the telephone itself is not changed) and returns a copy of
	 * the result; null when there is no such user.
	 */
	public synchronized JsonObject updateUser(String telephone, JsonObject changes) {
		if (telephone == null) {
			return null;
		}
		JsonObject u = users.get(telephone.trim());
		if (u == null) {
			return null;
		}
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			if (e.getKey().equalsIgnoreCase("telephone")) {
				continue;
			}
			String existing = keyOf(u, e.getKey());
			if (existing != null && !existing.equals(e.getKey())) {
				u.remove(existing);
			}
			u.add(e.getKey(), e.getValue().deepCopy());
		}
		return u.deepCopy();
	}

	/** Removes the user with this telephone; false when there was none. */
	public synchronized boolean removeUser(String telephone) {
		return telephone != null && users.remove(telephone.trim()) != null;
	}

	// ---- notices (mail and SMS the server would send) ----

	/** Records a notice as sent; nothing leaves the machine. */
	public synchronized void recordNotice(String channel, String to, String text) {
		notices.add(new Notice(channel, to, text));
		System.err.println("healthserver: (not sent) " + channel + " to " + to + ": " + text);
	}

	/** The notices recorded so far, oldest first. */
	public synchronized List<Notice> notices() {
		return new ArrayList<>(notices);
	}

	// ---- data of later parts ----

	/**
	 * The data a part of the server keeps under its own key (e.g. "plans", "records"), created by the
	 * factory on first use and the same object afterwards. The store does not guard the object itself:
	 * callers synchronize on the store ({@code synchronized (store) {...}}) or use a thread-safe type.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T part(String key, Supplier<T> factory) {
		return (T) parts.computeIfAbsent(key, k -> factory.get());
	}

	// ---- JSON helpers ----

	/**
	 * A member of a JSON object as text, the name matched exactly or else case-insensitively: strings,
	 * numbers and booleans as their text, objects and arrays as their JSON; absent or null gives null.
	 */
	public static String text(JsonObject o, String name) {
		if (o == null || name == null) {
			return null;
		}
		String key = keyOf(o, name);
		if (key == null) {
			return null;
		}
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The key of the object that matches the name (exactly, or else ignoring case), or null. */
	static String keyOf(JsonObject o, String name) {
		if (o.has(name)) {
			return name;
		}
		for (String k : o.keySet()) {
			if (k.equalsIgnoreCase(name)) {
				return k;
			}
		}
		return null;
	}
}
