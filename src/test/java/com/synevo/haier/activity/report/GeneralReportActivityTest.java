/*
 * Tests the monthly health report list and its detail screen against the test server's plan
 * templates and records. Setup logs in and counts the store's templates by type, so the expected
 * totals follow whatever templates the store holds: plans per day times days counted. record
 * appends a completed plan for today to the store's record list. open builds the detail screen and
 * waits until the sport count is filled, because the figures arrive after a server reply.
 */
package com.synevo.haier.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;

import healthserver.PlanEndpoints;
import healthserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GeneralReportActivityTest extends ServerTestBase {

	private static final String TEL = "13800000000";
	private GeneralReportDetailActivity detail;
	private int sportPlans;
	private int medicinePlans;

	@Before
	public void setUp() {
		logIn();
		for (JsonObject t : PlanEndpoints.templates(server.store())) {
			// A template whose type text is "1" counts as a sport plan; any other type counts as
			// medicine.
			if ("1".equals(Store.text(t, "type"))) {
				sportPlans++;
			} else {
				medicinePlans++;
			}
		}
	}

	private void record(String userid, String kind, String plantid) {
		JsonObject r = new JsonObject();
		r.addProperty("userid", userid);
		r.addProperty("kind", kind);
		r.addProperty("plantid", plantid);
		r.addProperty("day", LocalDate.now().toString());
		// part is given ArrayList::new for the list kept under RECORDS, and the new record is
		// appended to the list it returns.
		List<JsonObject> records = server.store().part(PlanEndpoints.RECORDS, ArrayList::new);
		records.add(r);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private void open(Intent intent) {
		detail = Robolectric.buildActivity(GeneralReportDetailActivity.class, intent).setup().get();
		// The counts are filled in only after the server replies, so a non-empty sport count marks
		// that the report has been shown.
		await(() -> !text(R.id.sportplancount_textview).isEmpty());
	}

	/** Three month rows; this month's plans counted up to today, the user's records of today done, and the advice. */
	@Test
	public void monthRowsAndThisMonthReport() {
		record(TEL, "sport", "102");
		record(TEL, "medicine", "101");
		// This record belongs to another user and must not add to this user's done counts.
		record("13900000000", "sport", "104");
		GeneralReportActivity activity = Robolectric.buildActivity(GeneralReportActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.general_report_listview);
		// There are three rows: the current month and the two before it. Row 2 is the month two
		// back, shown with its year and month and spanning its first to its last day.
		assertEquals(3, list.getAdapter().getCount());
		LocalDate now = LocalDate.now();
		LocalDate before = now.minusMonths(2);
		assertEquals(before.getYear() + "年" + before.getMonthValue() + "月",
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.mon)).getText().toString());
		assertEquals(before.withDayOfMonth(1) + "至" + before.withDayOfMonth(before.lengthOfMonth()),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.time)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		open(shadowOf(activity).getNextStartedActivity());
		// Only days up to today count in the current month. For example, with 2 sport templates on
		// the 10th, 20 sport plans are expected, 1 is done and 19 are not.
		int days = now.getDayOfMonth();
		assertEquals(now.getMonthValue() + "月综合健康报告", text(R.id.general_report_title));
		assertEquals(sportPlans * days + "次", text(R.id.sportplancount_textview));
		assertEquals("1次", text(R.id.dosportcount_textview));
		assertEquals(sportPlans * days - 1 + "次", text(R.id.nodosportcount_textview));
		assertEquals(medicinePlans * days + "次", text(R.id.medicineplantcount_textview));
		assertEquals("1次", text(R.id.domedicincount_textview));
		assertEquals(medicinePlans * days - 1 + "次", text(R.id.nodomedicincount_textview));
		// The advice text repeats both plan counts and both done counts, followed by the fixed
		// sport and medicine advice.
		assertEquals("运动计划" + sportPlans * days + "次，完成1次；服药计划" + medicinePlans * days
				+ "次，完成1次。请按计划坚持运动。请按时服药，不可自行停药。", text(R.id.doctor_advice_textivew));
	}

	/** A past month counts every one of its days (the request ends on its last day) and nothing done. */
	@Test
	public void pastMonthCountsAllItsDays() {
		record(TEL, "sport", "102");
		// The year and month extras are strings that pick the second month of 2024. That month has
		// 29 days because 2024 is a leap year, so each template counts 29 times.
		open(new Intent(context, GeneralReportDetailActivity.class).putExtra("year", "2024").putExtra("mon", "2"));
		assertEquals(sportPlans * 29 + "次", text(R.id.sportplancount_textview));
		assertEquals("0次", text(R.id.dosportcount_textview));
		// With nothing done for medicine, the not-done count equals all of the month's medicine
		// plans.
		assertEquals(medicinePlans * 29 + "次", text(R.id.nodomedicincount_textview));
	}
}
