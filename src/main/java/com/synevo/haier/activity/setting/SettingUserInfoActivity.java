/*
 * User-info menu: shows the logged-in user's telephone when there is one and opens the detail or
 * account-safety screen from the two tappable rows.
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
import com.synevo.haier.util.Utils;

@ContentView(R.layout.setting_userinfo_layout)
public class SettingUserInfoActivity extends SettingBaseSecondActivity {

	@ViewInject(R.id.base_info_textview) 
	private TextView base_info_textview;
	@ViewInject(R.id.account_safe_textview) 
	private TextView account_safe_textview;
	@ViewInject(R.id.phone_textview) 
	private TextView phone_textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection must precede any use of the bound text views and the @OnClick handler below.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_info);
		// With no logged-in user the phone view keeps whatever text the layout gives it.
		if(Utils.getUser(this) != null){
			phone_textview.setText(Utils.getUser(this).getTelephone());
		}
	}
	@OnClick({R.id.base_info_textview, R.id.account_safe_textview})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_info_textview: 
			// Both rows go through the base-class startActivity helper, which takes the target
			// class.
			startActivity(this, SettingUserInfoDetailActivity.class);
			break;
		case R.id.account_safe_textview: 
			startActivity(this, SettingAccountSafeActivity.class);
			break;
		}
	}
	
	
	

}
