/*
 * Password recovery by ID card number: the next button sends the field under key "idcard", and
 * success uses the base behaviour of toasting the server message and returning to login.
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
 * 通过身份证号找回密码
 */
@ContentView(R.layout.find_password_idcard_way_layout)
public class FindPasswordIDCardWayActivity extends FindPasswordBaseActivity {

	@ViewInject(R.id.idcard_edittext)
	private EditText idcard_edittext;
	@ViewInject(R.id.idcard_number_error_tip)
	private TextView idcard_number_error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which needs the injected layout to find back_imageview.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.next_button)
	private void next(View v) {
		findPassword("idcard", idcard_edittext, R.string.please_input_idcard, idcard_number_error_tip);
	}
}
