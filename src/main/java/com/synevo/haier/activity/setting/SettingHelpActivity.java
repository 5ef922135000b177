/*
 * Static help screen: ViewUtils.inject applies the @ContentView layout before the base onCreate
 * runs, and the title is set afterwards.
 */
package com.synevo.haier.activity.setting;

import android.os.Bundle;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.setting_help_layout)
public class SettingHelpActivity extends SettingBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle("帮助");
	}
	
	
	
}
