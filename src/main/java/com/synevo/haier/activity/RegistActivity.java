/*
 * Collects a phone number and a password typed twice, checks them with Saripaar rules declared on
 * the fields, then asks the server whether the number can register. Pressing the register button
 * builds a Validator over this activity. A failing rule calls onValidationFailed, which turns the
 * matching tip label red with the rule's message. Any later edit to a field restores that label's
 * black hint. When every rule passes, onValidationSucceeded sends a GET request, and on status
 * "104" it stores the number and password on the Utils.getUser object before opening
 * UserRealNameActivity.
 */
package com.synevo.haier.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.synevo.haier.activity.user.UserRealNameActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

@ContentView(R.layout.regist)
public class RegistActivity extends BaseActivity implements ValidationListener {

	@ViewInject(R.id.username_tip_textview)
	private TextView username_tip_textview;
	
	/**
	 * Rules run by ascending order value across all fields, and the first failure is the one
	 * reported. This length check has order 6, so it comes after the password rules and the
	 * empty-confirmation check. For example, a 10-digit number with an empty confirmation field is
	 * reported as the missing confirmation. The rule counts characters only, so any 11-character
	 * text passes it.
	 */
	@ViewInject(R.id.username_edittext)
	@Required(order = 1, messageResId = R.string.username_not_null)
	@TextRule(order = 6, minLength = 11, maxLength = 11, messageResId = R.string.phone_number_error)
	private EditText username_edittext;
	
	
	@ViewInject(R.id.password_tip_textview)
	private TextView password_tip_textview;
	
	@ViewInject(R.id.password_edittext)
	@Required(order = 2, messageResId = R.string.password_not_null)
	@Password(order = 3)
	@TextRule(order = 4, minLength = 6, maxLength = 16, messageResId = R.string.password_error)
	private EditText password_edittext;
	
	@ViewInject(R.id.comfirm_password_tip_textview)
	private TextView comfirm_password_tip_textview;
	
	@ViewInject(R.id.comfirm_password_edittext)
	@Required(order = 5, messageResId = R.string.comfirm_password_not_null)
	@ConfirmPassword(order = 7, messageResId = R.string.comfirm_password_error)
	private EditText comfirm_password_edittext;
	
	@ViewInject(R.id.regist_button)
	private Button regist_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, because the annotated fields stay null until it
		// fills them from the layout named in @ContentView.
		ViewUtils.inject(this);
		initView();
		
	}


	private void initView() {
		// Any edit resets the tip to black hint text, which clears a red error left by
		// showErrorTip until the next register press.
		username_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				username_tip_textview.setTextColor(Color.BLACK);
				username_tip_textview.setText(R.string.please_input_phone_number);
			}
		});
		
		username_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		
		password_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
		
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				password_tip_textview.setTextColor(Color.BLACK);
				password_tip_textview.setText(R.string.password_rule);
			}
		});
		
		comfirm_password_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				comfirm_password_tip_textview.setTextColor(Color.BLACK);
				comfirm_password_tip_textview.setText(R.string.comfirm_password);
			}
		});
		
		
	}

	@OnClick(R.id.regist_button)
	private void regist(View view){		
		// A fresh Validator is built on each press and reads the rule annotations on this
		// activity's fields. validate() then reports to this activity either one failure through
		// onValidationFailed or success through onValidationSucceeded.
		Validator validator = new Validator(this);
		validator.setValidationListener(this);
		validator.validate();	
	}


	@Override
	public void onValidationFailed(View view, Rule<?> failedRule) {
		String message = failedRule.getFailureMessage();
		// The failed view's id selects which tip label shows the message. A view without a tip
		// label falls to default, and nothing is shown.
		switch (view.getId()) {
		case R.id.username_edittext:
			showErrorTip(username_tip_textview,message);
			break;
		case R.id.password_edittext:
			showErrorTip(password_tip_textview,message);
			break;
		case R.id.comfirm_password_edittext:
			showErrorTip(comfirm_password_tip_textview,message);
			break;
		default:
			break;
		}
		
	}


	/**
	 * Red text marks the error state; the TextWatchers in initView switch it back to black on the
	 * next edit.
	 */
	private void showErrorTip(TextView tip_view,String message) {		
		tip_view.setTextColor(Color.RED);
		tip_view.setText(message);
	}


	@Override
	public void onValidationSucceeded() {
		String url = "https://203.0.113.10:8010/api/user/exist?telephone=";
        // The typed number is appended without URL encoding, followed by fixed realname and gender
        // parameters.
        url = url + username_edittext.getEditableText().toString() + "&realname=xxxx" + "&gender=true";
		HttpClient.get(this, url, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				// Only status "104" lets registration continue: the number is stored as both
				// username and telephone, and the password is kept for the later screens. Status
				// "103" puts the server's own message under the phone field. Any other status,
				// like a transport error, only shows the request_error toast.
				if("104".equals(httpResult.getStatus())){
					Utils.getUser(RegistActivity.this).setUsername(username_edittext.getEditableText().toString());
					Utils.getUser(RegistActivity.this).setTelephone(username_edittext.getEditableText().toString());
					Utils.getUser(RegistActivity.this).setPassword(password_edittext.getEditableText().toString());
					startActivity(RegistActivity.this,UserRealNameActivity.class);
				}else if("103".equals(httpResult.getStatus())){
					showErrorTip(username_tip_textview, httpResult.getMessage());
				}else {
					Utils.toast(RegistActivity.this, R.string.request_error);
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				Utils.toast(RegistActivity.this, R.string.request_error);
			}
        });
		
	}
	
	

	
}
