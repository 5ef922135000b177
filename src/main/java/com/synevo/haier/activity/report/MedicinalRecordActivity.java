/*
 * Shows the medical record screen and handles its two navigation targets. Views are bound by
 * xUtils injection before the base onCreate runs, and @OnClick routes clicks on the bound layout
 * and button to onButtonClick.
 */
package com.synevo.haier.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.medicinal_record_layout)
public class MedicinalRecordActivity extends ReportBaseActivity{
	
	@ViewInject(R.id.right_to_report_layout)
	private FrameLayout right_to_report_layout;//右边到报告布局
	
	@ViewInject(R.id.medical_history_textview)
	private TextView medical_history_textview;//病史
	
	@ViewInject(R.id.check_textview)
	private TextView check_textview;//检查
	
	@ViewInject(R.id.diagnose_textview)
	private TextView diagnose_textview;//诊断
	
	@ViewInject(R.id.prescribe_textview)
	private TextView prescribe_textview;//处方
	
	@ViewInject(R.id.history_button_bingli)
	private Button history_button_bingli;//历史病历
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * Going to the report closes this screen, and the report's left link does the same in reverse,
	 * so the two swap places instead of stacking. The history button leaves this screen on the
	 * back stack.
	 */
	@OnClick({ R.id.right_to_report_layout, R.id.history_button_bingli })
	private void onButtonClick(View view){
		switch(view.getId()){
		case R.id.right_to_report_layout:
			startActivity(MedicinalRecordActivity.this, ReportActivity.class,Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			finish();
			break;
		case R.id.history_button_bingli:
			startActivity(MedicinalRecordActivity.this, HistoryBingLiActivity.class);
			break;
		default:
			break;
		}
	}
}
