/*
 * Shows two on/off wrist settings backed by boolean entries in a private preferences file, and
 * opens the SOS contacts screen from its row. In onCreate the saved values, with vibrate
 * defaulting to off and SOS SMS defaulting to on, are loaded into the checkboxes and their
 * open/closed labels. Each later toggle writes the new value and refreshes its label through
 * saveSharedPreference.
 */
package com.synevo.haier.activity.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.setting_wrist_layout)
public class SettingWristActivity extends SettingBaseSecondActivity {

	@ViewInject(R.id.vibrate_checkbox)
	private CheckBox vibrate_checkbox;

	@ViewInject(R.id.sos_sms_checkbox)
	private CheckBox sos_sms_checkbox;

	@ViewInject(R.id.sos_contacts_layout)
	private LinearLayout sos_contacts_layout;
	
	@ViewInject(R.id.vibrate_checkbox_value_textview)
	private TextView vibrate_checkbox_value_textview;
	
	@ViewInject(R.id.sos_sms_checkbox_value_textview)
	private TextView sos_sms_checkbox_value_textview;
	
	@ViewInject(R.id.sos_contacts_textview)
	private TextView sos_contacts_textview;
	
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wrist_setting);
		
		sharedPreferences = getSharedPreferences("hetai", MODE_PRIVATE);
		// The defaults apply only when a key has never been saved.
		boolean sosSMSIsChecked = sharedPreferences.getBoolean("sossms", true);
		boolean virbateIsChecked = sharedPreferences.getBoolean("vibrate", false);
		// The states are set before the listeners are attached, so loading them does not write
		// back to preferences.
		vibrate_checkbox.setChecked(virbateIsChecked);
		sos_sms_checkbox.setChecked(sosSMSIsChecked);
		vibrate_checkbox_value_textview.setText(virbateIsChecked ? R.string.open : R.string.closed);
		sos_sms_checkbox_value_textview.setText(sosSMSIsChecked ? R.string.open : R.string.closed);
		
		sos_sms_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSharedPreference("sossms", isChecked, sos_sms_checkbox_value_textview);
			}
		});	
		vibrate_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSharedPreference("vibrate", isChecked, vibrate_checkbox_value_textview);
			}
		});
	}
	
	@OnClick({R.id.sos_contacts_layout})
	private void toContacts(View view) {
		switch (view.getId()) {
		case R.id.sos_contacts_layout:
			startActivity(this, SettingSOSContactsActivity.class);
			break;
		}
	}
	
	/**
	 * Stores one flag with a synchronous commit, then shows open or closed on the matching label;
	 * for example, unchecking vibrate stores false under "vibrate" and shows the closed text.
	 */
	private void saveSharedPreference(String key, boolean isChecked, TextView textView) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, isChecked);
		editor.commit();
		textView.setText(isChecked ? R.string.open : R.string.closed);
	}

}
