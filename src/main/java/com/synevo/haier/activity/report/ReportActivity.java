/*
 * Report hub linking to the record screen, the general report, the static and sports heart-rate
 * reports, and the health plan. Views are injected before the base onCreate runs, and clicks on
 * all five bound views are routed by id through onButtonClick.
 */
package com.synevo.haier.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.healthplan.HealthPlanActivity;

@ContentView(R.layout.report_layout)
public class ReportActivity extends ReportBaseActivity{
	
	@ViewInject(R.id.left_to_bingli_layout)
	private FrameLayout left_to_bingli_layout;//左边到病历布局
	
	@ViewInject(R.id.general_report_imageview)
	private ImageView general_report_imageview;//综合报告ImageView
	
	@ViewInject(R.id.heart_beat_test_imageview)
	private ImageView heart_beat_test_imageview;//静态心率测试ImageView
	
	@ViewInject(R.id.sports_heart_beat_imageview)
	private ImageView sports_heart_beat_imageview;//运动心率ImageView
	
	@ViewInject(R.id.kangfu_xunlian_imageview)
	private ImageView kangfu_xunlian_imageview;//康复训练
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
	}
	@OnClick({ R.id.left_to_bingli_layout, R.id.general_report_imageview,R.id.heart_beat_test_imageview,R.id.sports_heart_beat_imageview,R.id.kangfu_xunlian_imageview })
	private void onButtonClick(View view){
		switch(view.getId()){
		case R.id.left_to_bingli_layout:
			// Opens the record screen through startActivityFromLeft and finishes this one. This
			// mirrors the record screen's link back here, so the two never stack.
			startActivityFromLeft(ReportActivity.this, MedicinalRecordActivity.class,Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			finish();
			break;
		// The four report links each push a new screen and leave the hub on the back stack.
		case R.id.general_report_imageview:
			startActivity(ReportActivity.this, GeneralReportActivity.class);
			break;
		case R.id.heart_beat_test_imageview:
			startActivity(ReportActivity.this, StaticHeartBeatReportActivity.class);
			break;
		case R.id.sports_heart_beat_imageview:
			startActivity(ReportActivity.this, SportsHeartBeatReportActivity.class);
			break;
		case R.id.kangfu_xunlian_imageview:
			startActivity(ReportActivity.this, HealthPlanActivity.class);
			break;
		default:
			break;
		}
	}
}
