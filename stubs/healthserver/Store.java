// Stand-in for the app's health server (not available here): the in-memory store of users (loaded from users.json) and each part's own data.
package healthserver;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The stand-in's memory: users keyed by telephone, each the JSON object the app sent. Methods are
 * synchronized on the store and hand out copies.
 */
public class Store {

	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, Object> parts = new HashMap<>();

	/** A store holding the users of the data file users.json. */
	public Store() {
		JsonElement data = readDataFile("users.json");
		if (data == null) {
			System.err.println("healthserver: users.json not found; starting without users");
			return;
		}
		for (JsonElement e : data.getAsJsonObject().getAsJsonArray("users")) {
			addUser(e.getAsJsonObject());
		}
	}

	/** A data file as JSON: the class-path resource /healthserver/NAME, else stubs/healthserver/NAME; null if neither. */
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

	/** A copy of the first user whose field equals the value (case and surrounding blanks ignored), or null. */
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

	/** Adds a copy of the user under its telephone; false when that is missing or taken. */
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

	/** Merges the fields (but the telephone) into that user, keys matched case-insensitively; a copy of it, or null. */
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

	/** The data a part keeps under its key, made by the factory on first use; callers synchronize on the store. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T part(String key, Supplier<T> factory) {
		return (T) parts.computeIfAbsent(key, k -> factory.get());
	}

	/** A member as text (name matched exactly, else ignoring case; objects and arrays as JSON); null if absent. */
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
