/*
 * Password recovery by registered phone number, posted under key "telephone"; errors show in the
 * phone tip, and success uses the base toast and return to login.
 */
package com.synevo.haier.activity.findpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通过手机号找回密码
 */
@ContentView(R.layout.find_password_phone_way_layout)
public class FindPasswordPhoneWayActivity extends FindPasswordBaseActivity {

	@ViewInject(R.id.phone_edittext)
	private EditText phone_edittext;
	@ViewInject(R.id.phone_not_exist_error_tip)
	private TextView phone_not_exist_error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injecting first gives the base onCreate a layout that contains back_imageview.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.next_button)
	private void next(View v) {
		findPassword("telephone", phone_edittext, R.string.please_input_regist_phone, phone_not_exist_error_tip);
	}
}
