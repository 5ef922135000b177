/*
 * Account security menu with two entries: one opens SettingUpdatePasswordActivity and the other
 * opens SettingPasswordSafeActivity. Layout injection happens before the base onCreate so the
 * shared title bar can be found, and the title comes from a string resource.
 */
package com.synevo.haier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置--账户安全
 * 
 */
@ContentView(R.layout.setting_account_safe_layout)
public class SettingAccountSafeActivity extends SettingBaseSecondActivity {

	@ViewInject(value = R.id.update_password_textview)
	private TextView update_password_textview;

	@ViewInject(value = R.id.passowrd_safe_textview)
	private TextView passowrd_safe_textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_safe);
	}
	/**
	 * xUtils binds this method to both text views' ids; any other id falls through the switch and
	 * does nothing.
	 */
	@OnClick({R.id.update_password_textview,R.id.passowrd_safe_textview })
	private void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.update_password_textview:
			startActivity(this, SettingUpdatePasswordActivity.class);
			break;
		case R.id.passowrd_safe_textview:
			startActivity(this, SettingPasswordSafeActivity.class);
			break;
		}
	}
}
