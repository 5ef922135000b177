/*
 * Base for health plan screens: after super.onCreate it turns the title bar into a back button
 * titled with the health plan string, so subclasses must set their layout first.
 */
package com.synevo.haier.activity.healthplan;

import android.os.Bundle;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

/**
 * 健康计划界面的基类：标题栏，左边返回（子类先设置界面）
 */
public class HealthPlanBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backTitleBar().setText(R.string.health_plan);
	}
}
