// Stand-in for the app's health server (not available here): the user endpoints (login, registration, password recovery and change, user data, security contacts) and the version check.
package healthserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The user endpoints, computed from the request and the {@link Store}, and the version check. */
public final class UserEndpoints {

	/** Error status of a refused login, unknown account or wrong old password. */
	public static final String FAILED = "101";
	/** user/exist: the telephone is already registered. */
	public static final String TAKEN = "103";
	/** user/exist: the telephone is free. */
	public static final String FREE = "104";
	/** user/reg: registration refused. */
	public static final String REG_REFUSED = "2";
	/** version (posted with CurrentVersion): a newer version exists. */
	public static final String NEWER = "103";

	/** The newest app version the server offers; the app compares its versionName with it part by part as numbers. */
	public static final String LAST_VERSION = "2.0";
	/** Path (relative to the base URL) of the package file the version endpoint points at. */
	public static final String APK_PATH = "download/app.apk";
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	private UserEndpoints() {
	}

	public static void register(HealthServer server) {
		server.route("user/login", UserEndpoints::login);
		server.route("user/exist", UserEndpoints::exist);
		server.route("user/reg", UserEndpoints::reg);
		server.route("user/forget", UserEndpoints::forget);
		server.route("user/Update", UserEndpoints::update);
		server.route("user/Updatep", UserEndpoints::updatePassword);
		server.route("user/getmb", UserEndpoints::getMb);
		server.route("version", UserEndpoints::version);
		server.servePage(APK_PATH, APK_TYPE, placeholderApk());
	}

	/** POST {telephone, password} → "100" with the user, or "101" 用户名或密码错误. */
	static Reply login(Request req) {
		String tel = req.nonBlank("telephone");
		if (tel == null) {
			tel = req.nonBlank("username");
		}
		String password = req.param("password");
		if (tel == null || password == null || password.isEmpty()) {
			return Reply.error(FAILED, "手机号和密码不能为空");
		}
		JsonObject user = req.store().getUser(tel);
		if (user == null || !password.equals(Store.text(user, "password"))) {
			return Reply.error(FAILED, "用户名或密码错误");
		}
		return Reply.ok("登录成功", user);
	}

	/** GET ?telephone=.. (also realname, gender, unused) → "104" free, "103" 该手机号已注册. */
	static Reply exist(Request req) {
		String tel = req.nonBlank("telephone");
		if (tel == null) {
			return Reply.error(FAILED, "手机号不能为空");
		}
		if (req.store().hasUser(tel)) {
			return Reply.error(TAKEN, "该手机号已注册");
		}
		return Reply.of(FREE, "该手机号可以注册", null);
	}

	/** POST the whole User → stored, "100" 注册成功 with the user; "2" with the reason otherwise. */
	static Reply reg(Request req) {
		String tel = req.nonBlank("telephone");
		String password = req.param("password");
		if (tel == null) {
			return Reply.error(REG_REFUSED, "手机号不能为空");
		}
		if (password == null || password.isEmpty()) {
			return Reply.error(REG_REFUSED, "密码不能为空");
		}
		JsonObject user = req.body().deepCopy();
		user.addProperty("telephone", tel);
		user.addProperty("password", password);
		if (!req.store().addUser(user)) {
			return Reply.error(REG_REFUSED, "该手机号已注册");
		}
		return Reply.ok("注册成功", req.store().getUser(tel));
	}

	/**
	 * POST one of telephone, email (the security e-mail mbemail, else email), idcard → the password "sent" by
	 * e-mail to the address that matched for the email way, else by SMS.
	 */
	static Reply forget(Request req) {
		Store store = req.store();
		String tel = req.nonBlank("telephone");
		String email = req.nonBlank("email");
		String idcard = req.nonBlank("idcard");
		JsonObject user;
		String emailField = "mbemail";
		if (tel != null) {
			user = store.getUser(tel);
		} else if (email != null) {
			user = store.findUser(emailField, email);
			if (user == null) {
				emailField = "email";
				user = store.findUser(emailField, email);
			}
		} else if (idcard != null) {
			user = store.findUser("idcard", idcard);
		} else {
			return Reply.error(FAILED, "请输入手机号、邮箱或身份证号");
		}
		if (user == null) {
			return Reply.error(FAILED, "该用户不存在");
		}
		String account = Store.text(user, "telephone");
		String text = "您的账号：" + account + "，密码：" + Store.text(user, "password") + "。【心脏康复】";
		if (tel == null && email != null) {
			String to = Store.text(user, emailField).trim();
			notice("email", to, text);
			return Reply.ok("密码已发送到您的邮箱 " + to, null);
		}
		notice("sms", account, text);
		String shown = tel != null ? account : mask(account);
		return Reply.ok("密码已发送到您的手机 " + shown, null);
	}

	/** POST the whole User → its fields merged into the stored user of that telephone (not the password). */
	static Reply update(Request req) {
		String tel = req.nonBlank("telephone");
		if (tel == null) {
			return Reply.error(FAILED, "手机号不能为空");
		}
		JsonObject changes = req.body().deepCopy();
		// The password changes only through user/Updatep; a posted (maybe stale) one is not taken.
		String pw = Store.keyOf(changes, "password");
		if (pw != null) {
			changes.remove(pw);
		}
		JsonObject user = req.store().updateUser(tel, changes);
		if (user == null) {
			return Reply.error(FAILED, "该用户不存在");
		}
		return Reply.ok("修改成功", user);
	}

	/** POST {userid, oldpassword, newpassword} → "100"; unknown user or wrong old password → "101" 原密码错误. */
	static Reply updatePassword(Request req) {
		String tel = req.nonBlank("userid");
		if (tel == null) {
			tel = req.nonBlank("telephone");
		}
		String oldPassword = req.param("oldpassword");
		String newPassword = req.param("newpassword");
		JsonObject user = req.store().getUser(tel);
		if (user == null || oldPassword == null || !oldPassword.equals(Store.text(user, "password"))) {
			return Reply.error(FAILED, "原密码错误");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			return Reply.error(REG_REFUSED, "新密码不能为空");
		}
		JsonObject change = new JsonObject();
		change.addProperty("password", newPassword);
		req.store().updateUser(tel, change);
		return Reply.ok("密码修改成功", null);
	}

	/** GET ?Userid=<telephone> → results {"Mbtelephone", "Mbemail"} (the app's MBInfoBean). */
	static Reply getMb(Request req) {
		JsonObject user = req.store().getUser(req.nonBlank("userid"));
		if (user == null) {
			return Reply.error(FAILED, "该用户不存在");
		}
		Map<String, String> mb = new LinkedHashMap<>();
		mb.put("Mbtelephone", orEmpty(Store.text(user, "mbtelephone")));
		mb.put("Mbemail", orEmpty(Store.text(user, "mbemail")));
		return Reply.ok("查询成功", mb);
	}

	/**
	 * GET or POST → results {"lastVersion", "apkUrl"}. Status "100"; when the client posts its
	 * CurrentVersion and LAST_VERSION is newer by String.compareTo, "103".
	 */
	static Reply version(Request req) {
		Map<String, String> v = new LinkedHashMap<>();
		v.put("lastVersion", LAST_VERSION);
		v.put("apkUrl", req.url(APK_PATH));
		String current = req.nonBlank("CurrentVersion");
		if (current != null && current.compareTo(LAST_VERSION) < 0) {
			return Reply.of(NEWER, "有新版本 " + LAST_VERSION, v);
		}
		if (current != null) {
			return Reply.ok("已是最新版本", v);
		}
		return Reply.ok("最新版本 " + LAST_VERSION, v);
	}

	/** What the server would send; nothing leaves the machine. */
	private static void notice(String channel, String to, String text) {
		System.err.println("healthserver: (not sent) " + channel + " to " + to + ": " + text);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** 13800000000 → 138****0000. */
	private static String mask(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** A small zip (the container an APK is) saying it is a placeholder; no installable package. */
	static byte[] placeholderApk() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("Placeholder package of the health server stand-in, version " + LAST_VERSION
						+ ". It is no installable APK.\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
