package com.synevo.haier.activity.healthplan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

/**
 * 健康计划界面的基类：标题栏，左边返回（子类先设置界面）
 */
public class HealthPlanBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView left_imageview = (ImageView) findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.back_black);
		left_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.health_plan);
	}
}
