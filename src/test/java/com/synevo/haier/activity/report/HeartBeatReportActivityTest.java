/*
 * Tests the heart-rate report: the two selector screens that open it with a type and a cycle, and
 * the report's request range, texts, combo chart and week/month switch. Setup wraps the server's
 * sportlistofDay/get endpoint so that each request's begin and end dates are noted in asked before
 * the original handler answers. open then waits for the first request, and later checks on the
 * size of asked reveal each reload. sport adds a record with an average and a maximum rate some
 * days back. touch maps chart values to pixels and taps there.
 */
package com.synevo.haier.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.JsonObject;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.util.Dateutils;

import healthserver.Endpoint;
import healthserver.PlanEndpoints;
import healthserver.SportEndpoints;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatReportActivityTest extends ServerTestBase {

	private static final String TEL = "13800000000";
	/**
	 * Holds one "begin,end" entry per report request, in order, so its size counts how many loads
	 * the report has made.
	 */
	private final List<String> asked = new ArrayList<>();
	private HeartBeatReportActivity activity;

	@Before
	public void setUp() {
		logIn();
		// The original handler is fetched before route replaces it, so the wrapper can still
		// delegate each request to it.
		Endpoint list = server.endpoint("sportlistofDay/get");
		server.route("sportlistofDay/get", req -> {
			asked.add(req.param("begintime") + "," + req.param("endtime"));
			return list.handle(req);
		});
	}

	private void sport(int daysAgo, int avg, int max) {
		JsonObject r = new JsonObject();
		r.addProperty("kind", "sport");
		r.addProperty("userid", TEL);
		r.addProperty("avgrate", "" + avg);
		r.addProperty("maxrate", "" + max);
		r.addProperty("day", LocalDate.now().minusDays(daysAgo).toString());
		List<JsonObject> records = server.store().part(PlanEndpoints.RECORDS, ArrayList::new);
		records.add(r);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void open(int type, int cycle) {
		Intent intent = new Intent(context, HeartBeatReportActivity.class).putExtra("type", type).putExtra("cycle", cycle);
		activity = Robolectric.buildActivity(HeartBeatReportActivity.class, intent).setup().get();
		await(() -> asked.size() == 1);
	}

	private void touch(ComboLineColumnChartView chart, float x, float y) {
		// The computator maps a chart value (a column index and a heart rate) to view pixels, so
		// the tap lands on the drawn column or point.
		float rawX = chart.getChartComputator().computeRawX(x);
		float rawY = chart.getChartComputator().computeRawY(y);
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rawX, rawY, 0));
		// The up event follows the down by 10 ms at the same spot, which together form a tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, rawX, rawY, 0));
	}

	/** The week and month rows of both selectors open the report with their type and cycle. */
	@Test
	public void selectorsOpenWeekAndMonth() {
		Activity[] selectors = { Robolectric.buildActivity(StaticHeartBeatReportActivity.class).setup().get(),
				Robolectric.buildActivity(SportsHeartBeatReportActivity.class).setup().get() };
		int[][] rows = { { R.id.static_heart_beat_week_layout, R.id.static_heart_beat_mon_layout },
				{ R.id.sports_heart_beat_week_layout, R.id.sports_heart_beat_mon_layout } };
		// Type 1 is the static selector and type 2 the sports one. Cycle 1 is the week row and
		// cycle 2 the month row, in the order of the rows table.
		for (int type = 1; type <= 2; type++) {
			for (int cycle = 1; cycle <= 2; cycle++) {
				selectors[type - 1].findViewById(rows[type - 1][cycle - 1]).performClick();
				Intent next = shadowOf(selectors[type - 1]).getNextStartedActivity();
				assertEquals(HeartBeatReportActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(type, next.getIntExtra("type", 0));
				assertEquals(cycle, next.getIntExtra("cycle", 0));
			}
		}
	}

	/**
	 * The week's records give the texts, columns (average) and line (maximum), days with wristband totals
	 * alone left out; touching a column shows it; month reloads. The request's log leaves out the phone number.
	 */
	@Test
	public void weekReportTouchAndSwitchToMonth() {
		// Two days ago has 100/150. Today has 70/110, 90/130 and a 0/0 record. The 60/170 record
		// from nine days ago lies outside the week's range.
		sport(2, 100, 150);
		sport(0, 70, 110);
		sport(0, 90, 130);
		sport(0, 0, 0);
		sport(9, 60, 170);
		// Days 1 and 3 back get wristband totals but no sport record, so they must add no point to
		// the chart.
		for (int daysAgo : new int[] { 1, 3 }) {
			SportEndpoints.totals(server.store()).computeIfAbsent(TEL, k -> new TreeMap<>())
					.put(LocalDate.now().minusDays(daysAgo).toString(), new JsonObject());
		}
		open(1, 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The week request runs from six days before today through today, which is seven days
		// inclusive.
		assertEquals(day.format(Dateutils.getPreDay(6)) + "," + day.format(Dateutils.getToday()), asked.get(0));
		// None of the report's messages logged under tag "tag" may contain the phone number.
		assertFalse(ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.contains(TEL)));
		// 150 is the highest maximum in the range, because the 170 from nine days back is not
		// requested.
		await(() -> text(R.id.max_heart_textview).equals("150 bpm"));
		// 90 is the mean of the two day averages, (100 + 80) / 2. Averaging the three non-zero
		// records instead would give 86.7.
		assertEquals("90 bpm", text(R.id.avg_heart_textview));
		assertEquals("周", text(R.id.day_or_week_textview));
		ComboLineColumnChartView chart = (ComboLineColumnChartView) activity.findViewById(R.id.combo_line_chart);
		ComboLineColumnChartData data = chart.getComboLineColumnChartData();
		assertEquals(7, data.getColumnChartData().getColumns().size());
		// The first two columns hold the days that have records, in order. Today's value of 80 is
		// (70 + 90) / 2; counting the 0/0 record would have made it 53.3.
		assertEquals(100f, data.getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0);
		assertEquals(80f, data.getColumnChartData().getColumns().get(1).getValues().get(0).getValue(), 0);
		// The line has only two points, one for each day with records, and today's point is 130,
		// the highest of 110, 130 and 0.
		assertEquals(2, data.getLineChartData().getLines().get(0).getValues().size());
		assertEquals(130f, data.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0);

		// The point x 1, y 60 lies inside column 1, whose height is 80, so the toast shows that
		// column's average.
		touch(chart, 1, 60);
		assertEquals("平均心率: 80.0", ShadowToast.getTextOfLatestToast());

		((CheckBox) activity.findViewById(R.id.week_mon_checkbox)).setChecked(true);
		await(() -> asked.size() == 2);
		// Checking the box makes a second request, from the month's first day to today.
		assertEquals(Dateutils.getFirstDayOfMonth() + "," + day.format(Dateutils.getToday()), asked.get(1));
		assertEquals("月", text(R.id.day_or_week_textview));
		// The test expects 31 month columns whatever month it runs in.
		await(() -> chart.getComboLineColumnChartData().getColumnChartData().getColumns().size() == 31);
	}

	/** Opened for the month, the report loads the month from its first day; a lone point of the line shows its value; week view draws 7 columns. */
	@Test
	public void monthReportLoadsTheMonth() {
		sport(0, 80, 125);
		// Opening with type 2 and cycle 2 starts directly in month view, so the first request
		// already begins on the month's first day.
		open(2, 2);
		assertEquals(Dateutils.getFirstDayOfMonth() + "," + new SimpleDateFormat("yyyy-MM-dd").format(Dateutils.getToday()),
				asked.get(0));
		assertEquals("月", text(R.id.day_or_week_textview));
		await(() -> text(R.id.max_heart_textview).equals("125 bpm"));
		ComboLineColumnChartView chart = (ComboLineColumnChartView) activity.findViewById(R.id.combo_line_chart);
		assertEquals(31, chart.getComboLineColumnChartData().getColumnChartData().getColumns().size());
		// At x 0 the point at y 125 is above column 0's top of 80 and on the only line point, so
		// the toast reports the maximum.
		touch(chart, 0, 125);
		assertEquals("最高心率: 125.0", ShadowToast.getTextOfLatestToast());

		CheckBox weekMonth = activity.findViewById(R.id.week_mon_checkbox);
		// Checking and then unchecking makes two more requests, for the month and then the week,
		// so asked reaches 3 and the chart returns to 7 columns.
		weekMonth.setChecked(true);
		weekMonth.setChecked(false);
		await(() -> asked.size() == 3 && chart.getComboLineColumnChartData().getColumnChartData().getColumns().size() == 7);
	}
}
