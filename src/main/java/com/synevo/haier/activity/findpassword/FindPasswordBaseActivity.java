/*
 * Shared base for the password recovery screens: it wires the back image to finish, and
 * findPassword validates one input, posts it under the given key to the forget-password endpoint
 * and shows errors in the caller's tip view. On status "100" it calls onFound, which by default
 * toasts the server message and returns to login as a new task; subclasses may override it.
 * Subclasses must inject their layout before calling super.onCreate, since back_imageview is
 * looked up here.
 */
package com.synevo.haier.activity.findpassword;

import java.util.HashMap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Utils;

/**
 * 找回密码的基类：标题栏（find_password_common_title）的返回键关闭界面（子类先注入界面）；提交找回密码的请求
 */
public class FindPasswordBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.back_imageview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 把输入的手机号、邮箱或身份证号（key）提交到 user/forget；为空时在 errorTip 显示 emptyTip，失败时显示服务器的信息 */
	protected void findPassword(String key, EditText input, int emptyTip, final TextView errorTip) {
		String value = input.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			errorTip.setText(emptyTip);
			return;
		}
		errorTip.setText("");
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		// Only one field is sent, so the key alone tells the server which kind of value this is,
		// such as "telephone", "email" or "idcard".
		requestParams.put(key, value);
		HttpClient.post(this, Constants.URL.forget_password, requestParams, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				if ("100".equals(httpResult.getStatus())) {
					onFound(httpResult);
				} else {
					errorTip.setText(httpResult.getMessage());
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				errorTip.setText(R.string.request_error);
			}
		});
	}

	/** 已发送：显示服务器的信息，回到登录 */
	protected void onFound(HttpResult httpResult) {
		Utils.toast(this, httpResult.getMessage());
		// Clearing the task removes every recovery screen, so back does not return to them.
		startActivityClearTask(this, LoginActivity.class);
	}
}
