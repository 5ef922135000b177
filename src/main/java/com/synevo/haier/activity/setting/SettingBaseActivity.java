/*
 * Base for settings screens: after super.onCreate it makes the title bar's left image a back
 * button and keeps the title view so setTitle can change its text.
 */
package com.synevo.haier.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.synevo.haier.activity.BaseActivity;

/**
 * 设置界面的基类：标题栏（setting_common），左边返回
 */
public class SettingBaseActivity extends BaseActivity {

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = backTitleBar();
	}

	/**
	 * Works only after onCreate has run; before that title is still null.
	 */
	public void setTitle(String titleValue) {
		title.setText(titleValue);
	}
}
