/*
 * Password-change form checked with Saripaar annotations. Each click on confirm builds a Validator
 * that applies the field rules in their order numbers and reports the first failure on the failing
 * view. After validation passes, the code rejects a new password equal to the old one, requires a
 * logged-in user, and posts the telephone as user id with the old and new passwords. Status "100"
 * sends the user to LoginActivity through the base-class helper; any other status or an error
 * shows a failure toast.
 */
package com.synevo.haier.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.util.HashMap;

@ContentView(R.layout.setting_update_password_layout)
public class SettingUpdatePasswordActivity extends SettingBaseSecondActivity  implements Validator.ValidationListener{
	
	/**
	 * Rule order numbers run across all fields from 1 to 7, so the old password is fully checked
	 * before any rule on the new one.
	 */
	@ViewInject(R.id.old_password_edittext) 
	@Required(order = 1, messageResId = R.string.password_not_null) 
	@TextRule(order = 2, minLength = 6, maxLength = 16, messageResId = R.string.password_error) 
	private EditText old_password_edittext;
	@ViewInject(R.id.new_password_edittext) 
	@Password(order = 4) 
	@Required(order = 3, messageResId = R.string.password_not_null) 
	@TextRule(order = 5, minLength = 6, maxLength = 16, messageResId = R.string.password_error) 
	private EditText new_password_edittext;
	@ViewInject(R.id.confirm_new_password_edittext) 
	@ConfirmPassword(order = 7, messageResId = R.string.comfirm_password_error) 
	@Required(order = 6, messageResId = R.string.password_not_null) 
	private EditText confirm_new_password_edittext;
	
	@ViewInject(R.id.confirm_update_button) 
	private Button confirm_update_button;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.update_password);
	}
	@OnClick({R.id.confirm_update_button})
	private void onClick(View v) {
		// A new Validator is built on every click and validates the annotated fields of this
		// activity.
		Validator validator = new Validator(this);  
        validator.setValidationListener(this);  
        validator.validate(); 
	}
	@Override
	public void onValidationFailed(View failedView, Rule<?> failedRule) {
		String message =failedRule.getFailureMessage();  
        // An EditText takes focus and shows the message inline; any other failing view gets a
        // toast.
        if (failedView instanceof EditText) {  
            failedView.requestFocus();  
            ((EditText) failedView).setError(message);  
        } else { 
        	Utils.toast(this, message);
        } 
	}
	
	private void showErrorTip(TextView v, String errorMsg) {
		v.setTextColor(Color.RED);
		v.setText(errorMsg);
	}
	
	@Override
	public void onValidationSucceeded() {
		// This runs only after validation, so both passwords are already 6 to 16 characters; for
		// example, old "abc123" and new "abc123" stop here with a toast.
		if(old_password_edittext.getEditableText().toString().equals(new_password_edittext.getEditableText().toString())) {
			Utils.toast(this, "新密码不可与原始密码一致");
			return;
		}
		if(Utils.getUser(this) == null) {
			Utils.toast(this, R.string.update_password_error);
			return;
		}
		String url = "https://203.0.113.10:8010/api/user/Updatep";
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The user id sent to the server is the stored telephone.
		params.put("userid", Utils.getUser(this).getTelephone());
		params.put("oldpassword", old_password_edittext.getEditableText().toString());
		params.put("newpassword", new_password_edittext.getEditableText().toString());
		HttpClient.post(this, url, params, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResult httpResult) {
				if("100".equals(httpResult.getStatus())) {
					Utils.toast(SettingUpdatePasswordActivity.this, R.string.update_password_success);
					// A successful change leaves this screen for LoginActivity.
					startActivityClearTask(SettingUpdatePasswordActivity.this, LoginActivity.class);
				}else {
					Utils.toast(SettingUpdatePasswordActivity.this, R.string.update_password_error);
				}
			}
			
			@Override
			public void onError(HttpResult httpResult) {
				Utils.toast(SettingUpdatePasswordActivity.this, R.string.update_password_error);
			}
		});
	}
}
