/*
 * Walks the report hub's links, the medicinal record's history and back links, and the history
 * list's rows. Each click is judged by the class name of the next activity started, as
 * Robolectric's shadow records it.
 */
package com.synevo.haier.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.healthplan.HealthPlanActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportHubTest extends ServerTestBase {

	private static String clickOpens(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity that its own click started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The report hub opens each report screen and the medicinal record; that record goes back and to its history. */
	@Test
	public void reportHubReachesEachScreen() {
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		assertEquals(GeneralReportActivity.class.getName(), clickOpens(report, R.id.general_report_imageview));
		assertEquals(StaticHeartBeatReportActivity.class.getName(), clickOpens(report, R.id.heart_beat_test_imageview));
		assertEquals(SportsHeartBeatReportActivity.class.getName(), clickOpens(report, R.id.sports_heart_beat_imageview));
		assertEquals(HealthPlanActivity.class.getName(), clickOpens(report, R.id.kangfu_xunlian_imageview));
		assertEquals(MedicinalRecordActivity.class.getName(), clickOpens(report, R.id.left_to_bingli_layout));
		// The hub is checked as finishing only once, after its last link has been clicked.
		assertTrue(report.isFinishing());

		MedicinalRecordActivity record = Robolectric.buildActivity(MedicinalRecordActivity.class).setup().get();
		assertEquals(HistoryBingLiActivity.class.getName(), clickOpens(record, R.id.history_button_bingli));
		assertEquals(ReportActivity.class.getName(), clickOpens(record, R.id.right_to_report_layout));
		assertTrue(record.isFinishing());

		HistoryBingLiActivity history = Robolectric.buildActivity(HistoryBingLiActivity.class).setup().get();
		ListView list = history.findViewById(R.id.history_bingli_listview);
		// The history list shows 8 rows, and clicking the first row opens the medicinal record.
		assertEquals(8, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(MedicinalRecordActivity.class.getName(),
				shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}
}
