/*
 * Login screen: it validates the phone number and password, posts them to the login endpoint, and
 * on status "100" stores the returned user and opens device connection as a fresh task. Validation
 * errors, the server's message and request failures all share the single error_tip view. Two links
 * lead to registration and to choosing a password recovery method.
 */
package com.synevo.haier.activity;

import java.util.HashMap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.devices.ConnectDevicesActivity;
import com.synevo.haier.activity.findpassword.SelectFindPasswordWayActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.User;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Utils;

/**
 * 登录
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.username_edittext)
	private EditText username_edittext;

	@ViewInject(R.id.password_edittext)
	private EditText password_edittext;

	@ViewInject(R.id.error_tip)
	private TextView error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the layout from @ContentView and binds the fields and click handlers, so
		// no view may be touched before this call.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.login_button)
	private void login(View view) {
		String telephone = username_edittext.getText().toString().trim();
		// The phone number is trimmed but the password is sent exactly as typed, so leading or
		// trailing spaces count.
		String password = password_edittext.getText().toString();
		if (TextUtils.isEmpty(telephone)) {
			error_tip.setText(R.string.uesrname_not_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			error_tip.setText(R.string.password_not_null);
			return;
		}
		// Clears any earlier validation message before the request goes out.
		error_tip.setText("");
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("telephone", telephone);
		requestParams.put("password", password);
		HttpClient.post(this, Constants.URL.user_login, requestParams, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				if ("100".equals(httpResult.getStatus())) {
					Gson gson = new Gson();
					// Results arrive as a generic object; serialising it back to JSON and parsing
					// again converts it into a User.
					User user = gson.fromJson(gson.toJson(httpResult.getResults()), User.class);
					Utils.setUser(LoginActivity.this, user);
					// Clearing the task drops the login screen from the back stack once login
					// succeeds.
					startActivityClearTask(LoginActivity.this, ConnectDevicesActivity.class);
				} else {
					error_tip.setText(httpResult.getMessage());
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				error_tip.setText(R.string.request_error);
			}
		});
	}

	@OnClick(R.id.not_regist_textview)
	private void regist(View view) {
		// Stores an empty User before registering, replacing whatever user was saved.
		Utils.setUser(this, new User());
		startActivity(this, RegistActivity.class);
	}

	@OnClick(R.id.forget_password_textview)
	private void forgetPassword(View view) {
		startActivity(this, SelectFindPasswordWayActivity.class);
	}
}
