/*
 * Static about-us page: injection sets its layout before SettingBaseSecondActivity.onCreate wires
 * the title bar, and then the title is set from a string resource.
 */
package com.synevo.haier.activity.setting;

import android.os.Bundle;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 设置--关于我们
 */
@ContentView(R.layout.setting_about_us_layout)
public class SettingAboutUSActivity extends SettingBaseSecondActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_us);
	}
}
