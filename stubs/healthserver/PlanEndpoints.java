// Stand-in for the app's health server (not available here): the plan endpoints (plans of the day, plan detail, sport and medicine records, knowledge and assessment pages).
package healthserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Each template of plans.json is laid out on every day for every user; a plan is done on a day when a record of
 * that user names it (plantid = its recordId) on that day. Records (store part RECORDS, oldest first) are the
 * bodies posted plus kind ("sport"/"medicine"), userid, day and time.
 */
public final class PlanEndpoints {

	/** Store part of the records (List&lt;JsonObject&gt;). */
	public static final String RECORDS = "planrecords";
	/** Store part of the plan templates (List&lt;JsonObject&gt;). */
	public static final String TEMPLATES = "plantemplates";
	public static final String KNOWLEDGE_PAGE = "pages/knowledge.html";
	public static final String ASSESSMENT_PAGE = "pages/assessment.html";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private PlanEndpoints() {
	}

	public static void register(HealthServer server) {
		server.route("homerehabilitation/get", PlanEndpoints::plans);
		server.route("homerehabilitationdetail/get", PlanEndpoints::detail);
		server.route("sportrecord/add", req -> addRecord(req, "sport"));
		server.route("medicinerecord/add", req -> addRecord(req, "medicine"));
		server.route("html5Healthknowledge", req -> Reply.ok("健康知识", req.url(KNOWLEDGE_PAGE)));
		server.route("html5HealthReport", req -> Reply.ok("自我评估", req.url(ASSESSMENT_PAGE)));
		server.servePage(KNOWLEDGE_PAGE, "text/html; charset=utf-8", page("健康知识",
				"<p>心脏康复运动应循序渐进，运动前热身，运动后放松。</p><p>按时服药，不可自行停药。</p>"));
		server.servePage(ASSESSMENT_PAGE, "text/html; charset=utf-8", page("自我评估",
				"<p>最近一周是否出现胸闷、气短？</p><p>每天步行是否超过30分钟？</p>"));
	}

	/** The plan templates (the store's own list; synchronize on the store to change it). */
	public static List<JsonObject> templates(Store store) {
		return store.part(TEMPLATES, () -> {
			List<JsonObject> list = new ArrayList<>();
			JsonElement data = Store.readDataFile("plans.json");
			if (data != null && data.isJsonObject() && data.getAsJsonObject().has("plans")) {
				for (JsonElement e : data.getAsJsonObject().getAsJsonArray("plans")) {
					list.add(e.getAsJsonObject());
				}
			}
			return list;
		});
	}

	/** Copies of the records, oldest first. */
	public static List<JsonObject> records(Store store) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (store) {
			for (JsonObject r : recordList(store)) {
				out.add(r.deepCopy());
			}
		}
		return out;
	}

	private static List<JsonObject> recordList(Store store) {
		return store.part(RECORDS, ArrayList::new);
	}

	/** GET ?Userid=tel → the user's plans of today and tomorrow, each with getday and isfinish. */
	static Reply plans(Request req) {
		String tel = req.nonBlank("Userid");
		if (!req.store().hasUser(tel)) {
			return Reply.error(UserEndpoints.FAILED, "该用户不存在");
		}
		JsonArray list = new JsonArray();
		synchronized (req.store()) {
			for (LocalDate day : new LocalDate[] { LocalDate.now(), LocalDate.now().plusDays(1) }) {
				for (JsonObject t : templates(req.store())) {
					list.add(layOut(req.store(), t, tel, day));
				}
			}
		}
		return Reply.ok("查询成功", list);
	}

	/** GET ?type=&recordid=&Userid= → that plan as laid out today. */
	static Reply detail(Request req) {
		String tel = req.nonBlank("Userid");
		String recordId = req.nonBlank("recordid");
		if (!req.store().hasUser(tel)) {
			return Reply.error(UserEndpoints.FAILED, "该用户不存在");
		}
		synchronized (req.store()) {
			for (JsonObject t : templates(req.store())) {
				if (Store.text(t, "recordId").equals(recordId) && Store.text(t, "type").equals(req.param("type"))) {
					return Reply.ok("查询成功", layOut(req.store(), t, tel, LocalDate.now()));
				}
			}
		}
		return Reply.error(UserEndpoints.FAILED, "该计划不存在");
	}

	/** POST a record (userid, plantid, ...) → stored; the plan it names is done for today. */
	static Reply addRecord(Request req, String kind) {
		String tel = req.nonBlank("userid");
		if (!req.store().hasUser(tel)) {
			return Reply.error(UserEndpoints.FAILED, "该用户不存在");
		}
		JsonObject r = req.body().deepCopy();
		r.addProperty("kind", kind);
		r.addProperty("userid", tel);
		r.addProperty("day", LocalDate.now().toString());
		r.addProperty("time", LocalDateTime.now().format(TIME));
		synchronized (req.store()) {
			recordList(req.store()).add(r);
		}
		return Reply.ok("上传成功", null);
	}

	private static JsonObject layOut(Store store, JsonObject template, String tel, LocalDate day) {
		JsonObject p = template.deepCopy();
		String recordId = Store.text(p, "recordId");
		boolean done = false;
		for (JsonObject r : recordList(store)) {
			done |= tel.equals(Store.text(r, "userid")) && recordId.equals(Store.text(r, "plantid"))
					&& day.toString().equals(Store.text(r, "day"));
		}
		if ("1".equals(Store.text(p, "type"))) {
			p.addProperty("sportplanId", recordId);
		}
		p.addProperty("getday", day.toString());
		p.addProperty("isfinish", done);
		p.addProperty("status", done ? 2 : 0);
		return p;
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}
}
