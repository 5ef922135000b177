// Stand-in for the app's health server (not available here): the report endpoints (month report, sport list by day).
package healthserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Reports from the plans and records of {@link PlanEndpoints} and the day totals of {@link SportEndpoints}. */
public final class ReportEndpoints {

	private ReportEndpoints() {
	}

	public static void register(HealthServer server) {
		server.route("healthMonthreport/get", ReportEndpoints::monthReport);
		server.route("sportlistofDay/get", ReportEndpoints::sportList);
	}

	/**
	 * Counts of the sport (type 1) and medicine (type 2) plans laid out on each day of the range up to today,
	 * done (a record of the user names the plan on that day) and not done, and an advice made from them.
	 */
	static Reply monthReport(Request req) {
		String tel = req.nonBlank("userid");
		if (!req.store().hasUser(tel)) {
			return Reply.error(UserEndpoints.FAILED, "该用户不存在");
		}
		LocalDate[] range = range(req);
		if (range == null) {
			return Reply.error(UserEndpoints.FAILED, "日期格式应为yyyy-MM-dd");
		}
		Set<String> done = new HashSet<>();
		for (JsonObject r : PlanEndpoints.records(req.store())) {
			if (tel.equals(Store.text(r, "userid"))) {
				done.add(Store.text(r, "day") + "|" + Store.text(r, "plantid"));
			}
		}
		List<JsonObject> templates;
		synchronized (req.store()) {
			templates = new ArrayList<>(PlanEndpoints.templates(req.store()));
		}
		int[] plans = new int[3];
		int[] dones = new int[3];
		LocalDate end = range[1].isAfter(LocalDate.now()) ? LocalDate.now() : range[1];
		for (LocalDate day = range[0]; !day.isAfter(end); day = day.plusDays(1)) {
			for (JsonObject t : templates) {
				int type = "1".equals(Store.text(t, "type")) ? 1 : 2;
				plans[type]++;
				if (done.contains(day + "|" + Store.text(t, "recordId"))) {
					dones[type]++;
				}
			}
		}
		JsonObject report = new JsonObject();
		report.addProperty("sportplantcount", plans[1]);
		report.addProperty("dosportcount", dones[1]);
		report.addProperty("nodosportcount", plans[1] - dones[1]);
		report.addProperty("medicineplantcount", plans[2]);
		report.addProperty("domedicincount", dones[2]);
		report.addProperty("nodomedicincount", plans[2] - dones[2]);
		report.addProperty("advice", "运动计划" + plans[1] + "次，完成" + dones[1] + "次；服药计划" + plans[2] + "次，完成"
				+ dones[2] + "次。" + (dones[1] < plans[1] ? "请按计划坚持运动。" : "运动计划全部完成，请继续保持。")
				+ (dones[2] < plans[2] ? "请按时服药，不可自行停药。" : "服药全部按时，请继续保持。"));
		return Reply.ok("查询成功", report);
	}

	/**
	 * One entry per day of the range that has sport records of the user with a heart rate, oldest first: avgrate
	 * (mean of the records' average rates above 0), maxrate (highest record rate), SumRange (records' range
	 * plus the day's distance), SumStepnumber (the day's steps), SumCalorie (records' calories). The day
	 * totals as the app posts them: MAX_RATE = steps, AVG_RATE = distance.
	 */
	static Reply sportList(Request req) {
		String tel = req.nonBlank("userid");
		LocalDate[] range = range(req);
		if (range == null) {
			return Reply.error(UserEndpoints.FAILED, "日期格式应为yyyy-MM-dd");
		}
		TreeMap<String, List<JsonObject>> days = new TreeMap<>();
		for (JsonObject r : PlanEndpoints.records(req.store())) {
			if ("sport".equals(Store.text(r, "kind")) && tel != null && tel.equals(Store.text(r, "userid"))) {
				days.computeIfAbsent(Store.text(r, "day"), k -> new ArrayList<>()).add(r);
			}
		}
		TreeMap<String, JsonObject> totals = new TreeMap<>();
		synchronized (req.store()) {
			Map<String, JsonObject> user = SportEndpoints.totals(req.store()).get(tel);
			if (user != null) {
				for (Map.Entry<String, JsonObject> e : user.entrySet()) {
					totals.put(e.getKey(), e.getValue().deepCopy());
				}
			}
		}
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : days.subMap(range[0].toString(), true, range[1].toString(), true)
				.entrySet()) {
			double avgSum = 0, max = 0, distance = 0, calorie = 0;
			int rated = 0;
			for (JsonObject r : e.getValue()) {
				double avg = num(Store.text(r, "avgrate"));
				if (avg > 0) {
					avgSum += avg;
					rated++;
				}
				max = Math.max(max, num(Store.text(r, "maxrate")));
				distance += num(Store.text(r, "range"));
				calorie += num(Store.text(r, "calorie"));
			}
			if (rated == 0 && max == 0) {
				continue;
			}
			JsonObject total = totals.get(e.getKey());
			LocalDate day = LocalDate.parse(e.getKey());
			JsonObject d = new JsonObject();
			d.addProperty("Datatimestr", e.getKey());
			d.addProperty("Year", String.valueOf(day.getYear()));
			d.addProperty("Month", String.valueOf(day.getMonthValue()));
			d.addProperty("Day", String.valueOf(day.getDayOfMonth()));
			d.addProperty("avgrate", String.valueOf(Math.round(rated == 0 ? 0 : avgSum / rated)));
			d.addProperty("maxrate", String.valueOf(Math.round(max)));
			d.addProperty("SumRange", String.valueOf(Math.round(distance + num(Store.text(total, "AVG_RATE")))));
			d.addProperty("SumStepnumber", String.valueOf(Math.round(num(Store.text(total, "MAX_RATE")))));
			d.addProperty("SumCalorie", String.valueOf(Math.round(calorie)));
			list.add(d);
		}
		return Reply.ok("查询成功", list);
	}

	/** ?begintime&endtime ("yyyy-MM-dd") as two dates, or null. */
	static LocalDate[] range(Request req) {
		try {
			return new LocalDate[] { LocalDate.parse(req.param("begintime", "")), LocalDate.parse(req.param("endtime", "")) };
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static double num(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
