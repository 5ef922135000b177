/*
 * Menu screen for resting heart-rate reports. Tapping the week, month or all-time panel opens
 * HeartBeatReportActivity with a type of 1 and a cycle of 1, 2 or 3. The title bar comes from
 * ReportBaseActivity, with its right image hidden.
 */
package com.synevo.haier.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 静态心率测量
 */
@ContentView(R.layout.static_heart_beat_report_layout)
public class StaticHeartBeatReportActivity extends ReportBaseActivity {

	@ViewInject(value = R.id.static_heart_beat_week_layout)
	private FrameLayout static_heart_beat_week_layout;

	@ViewInject(value = R.id.static_heart_beat_mon_layout)
	private FrameLayout static_heart_beat_mon_layout;

	@ViewInject(value = R.id.static_heart_beat_all_layout)
	private FrameLayout static_heart_beat_all_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate so the @ContentView layout is set when the base
		// class looks up its title-bar views.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.static_heart_beat_test));
		setRightImageVisible(View.INVISIBLE);
	}

	@OnClick({ R.id.static_heart_beat_week_layout, R.id.static_heart_beat_mon_layout,
			R.id.static_heart_beat_all_layout })
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.static_heart_beat_week_layout:
				toHeartBeatReport(1);
				break;
			case R.id.static_heart_beat_mon_layout:
				toHeartBeatReport(2);
				break;
			case R.id.static_heart_beat_all_layout:
				toHeartBeatReport(3);
				break;
		}
	}

	/**
	 * Puts type 1 and the chosen cycle in the extras; for example the all-time panel sends type=1,
	 * cycle=3. The exercise screen uses the same keys with type 2.
	 */
	private void toHeartBeatReport(int cycle){
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("cycle", cycle);
		startActivity(this, HeartBeatReportActivity.class, bundle);
	}
}
