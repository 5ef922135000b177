// Stand-in for the app's health server (not available here): the wristband's day totals (rateinfo/add, ratelist/get).
package healthserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The wristband's day totals, as posted plus DATE, in store part {@link #PART}: telephone → date → totals. */
public final class SportEndpoints {

	public static final String PART = "rateinfo";

	private SportEndpoints() {
	}

	public static void register(HealthServer server) {
		server.route("rateinfo/add", SportEndpoints::add);
		server.route("ratelist/get", SportEndpoints::list);
	}

	public static Map<String, TreeMap<String, JsonObject>> totals(Store store) {
		return store.part(PART, HashMap::new);
	}

	/** POST {USER_ID, MAX_RATE, AVG_RATE, DAYS, GOALRATE} → today's totals of the user replaced by these. */
	static Reply add(Request req) {
		String tel = req.nonBlank("USER_ID");
		if (tel == null) {
			return Reply.error(UserEndpoints.FAILED, "用户不能为空");
		}
		JsonObject day = req.body().deepCopy();
		day.addProperty("USER_ID", tel);
		day.addProperty("DATE", LocalDate.now().toString());
		Store store = req.store();
		synchronized (store) {
			totals(store).computeIfAbsent(tel, k -> new TreeMap<>()).put(Store.text(day, "DATE"), day);
		}
		return Reply.ok("上传成功", null);
	}

	/** GET ?userid&begintime&endtime ("yyyy-MM-dd") → the user's stored days in that range, oldest first. */
	static Reply list(Request req) {
		String tel = req.nonBlank("userid");
		LocalDate[] range = ReportEndpoints.range(req);
		if (range == null) {
			return Reply.error(UserEndpoints.FAILED, "日期格式应为yyyy-MM-dd");
		}
		List<JsonObject> days = new ArrayList<>();
		Store store = req.store();
		synchronized (store) {
			TreeMap<String, JsonObject> user = totals(store).get(tel);
			if (user != null) {
				for (JsonObject day : user.subMap(range[0].toString(), true, range[1].toString(), true).values()) {
					days.add(day.deepCopy());
				}
			}
		}
		return Reply.ok("获取成功", days);
	}
}
