/*
 * Password recovery by email: the next button submits the email field under key "email" through
 * the base class. On success it opens the email-sent screen instead of the base toast and return
 * to login.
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
import com.synevo.haier.bean.HttpResult;

/**
 * 通过邮箱找回密码
 */
@ContentView(R.layout.find_password_email_way_layout)
public class FindPasswordEmailWayActivity extends FindPasswordBaseActivity {

	@ViewInject(R.id.email_edittext)
	private EditText email_edittext;
	@ViewInject(R.id.email_not_exist_error_tip)
	private TextView email_not_exist_error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection comes first because the base onCreate looks up back_imageview in this layout.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.next_button)
	private void next(View v) {
		findPassword("email", email_edittext, R.string.please_input_saft_email, email_not_exist_error_tip);
	}

	/** 邮件已发送 */
	@Override
	protected void onFound(HttpResult httpResult) {
		// No task clearing happens here, so this screen stays on the back stack behind the success
		// screen.
		startActivity(this, SendEmailSuccessActivity.class);
	}
}
