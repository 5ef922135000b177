/*
 * Shows and edits the user's security phone and email. Both values are cached in the private
 * "setting" preferences, and notifyDataSetChange redraws the two text views from that cache.
 * initData refreshes the cache from the server when a user is logged in. Tapping a value opens
 * editDialog, whose OK button writes the new text to the view and the cache and then calls
 * updateMbInfo to post the whole user object. If that post fails or returns another status, the
 * old value is put back into the user and the cache, and the views are redrawn.
 */
package com.synevo.haier.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.MBInfoBean;
import com.synevo.haier.bean.User;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.setting_password_safe_layout)
public class SettingPasswordSafeActivity extends SettingBaseSecondActivity {
	
	@ViewInject(R.id.security_phone_value_textview) 
	private TextView security_phone_value_textview;
	@ViewInject(R.id.security_email_value_textview) 
	private TextView security_email_value_textview;
	private SharedPreferences settings;
	
	private AlertDialog dialog;
	private MBInfoBean mbInfoBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// settings must exist before initData and notifyDataSetChange, which both read or write
		// it.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		setTitle(R.string.passowrd_safe);
		initData();
		// Draws the cached values right away; the request from initData answers later and redraws
		// them.
		notifyDataSetChange();
	}
	
	private void initData() {
		// Without a logged-in user no request is made and the cached values stay on screen.
		if(Utils.getUser(this) == null) {
			return;
		}
		// The user's telephone serves as the Userid query parameter.
		final String getUrl = "https://203.0.113.10:8010/api/user/getmb?Userid="+Utils.getUser(this).getTelephone();
		HttpClient.get(this, getUrl, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResult httpResult) {
				try {
					Gson gson = new Gson();
					// Parsing runs before the status check, so a parse exception drops to the
					// catch block, which redraws the unchanged cache.
					mbInfoBean = gson.fromJson(gson.toJson(httpResult.getResults()), new TypeToken<MBInfoBean>() {
			        }.getType());
					// Only status "100" with a non-null bean overwrites the cache; any other
					// status just redraws the values already stored.
					if("100".equals(httpResult.getStatus())) {
						if(mbInfoBean != null) {
							settings.edit().putString("security_email", mbInfoBean.getMbemail()).commit();
							settings.edit().putString("security_phone", mbInfoBean.getMbtelephone()).commit();
							notifyDataSetChange();
						}
					}else {
						notifyDataSetChange();
					}
				}catch (Exception e) {
					e.printStackTrace();
					notifyDataSetChange();
				}
			}
			
			@Override
			public void onError(HttpResult httpResult) {
				notifyDataSetChange();
			}
		});
	}
	
	private void notifyDataSetChange() {
		security_phone_value_textview.setText(settings.getString("security_phone", ""));
		security_email_value_textview.setText(settings.getString("security_email", ""));
	}
	
	@OnClick({R.id.security_phone_value_textview, R.id.security_email_value_textview})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_phone_value_textview: 
			// The text shown now is passed as the value to restore if the server update fails.
			editDialog(getResources().getString(R.string.security_phone), security_phone_value_textview, security_phone_value_textview.getText().toString());
			break;
		case R.id.security_email_value_textview: 
			editDialog(getResources().getString(R.string.security_email), security_email_value_textview, security_email_value_textview.getText().toString());
			break;
		}
	}
	
	private void editDialog(String title, final TextView valueTextView, final String value) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(getLayoutInflater().inflate(R.layout.edit_value_dialog, null));
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow(); 
		// Replacing the window content after show() means the title, field and button come from
		// this layout, which is why they are looked up on the window.
		window.setContentView(R.layout.edit_value_dialog);
		//去掉padding  
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		
		TextView title_textview = (TextView)window.findViewById(R.id.title);
		final EditText value_edittext = (EditText)window.findViewById(R.id.value_edittext);
		final Button ok_button = (Button)window.findViewById(R.id.ok_button);
		
		title_textview.setText(title);
		value_edittext.setText(value);
		// Places the cursor at the end of the prefilled text.
		value_edittext.setSelection(value_edittext.getEditableText().toString().length());
		switch (valueTextView.getId()) {
		case R.id.security_phone_value_textview: 
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, and
			// only the phone field gets it.
			value_edittext.setKeyListener(new DigitsKeyListener(false,true) );
			break;
		}
		//显示软键盘
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    if(!imm.isActive()) {
	    	imm.showSoftInputFromInputMethod(value_edittext.getWindowToken(), InputMethodManager.SHOW_FORCED); 
	    }
		
		//确定
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The view and the cache are updated before the server answers; updateMbInfo's
				// onError reverses both if the request fails.
				valueTextView.setText(value_edittext.getEditableText().toString());
				dialog.dismiss();
				switch (valueTextView.getId()) {
				case R.id.security_phone_value_textview: 
					settings.edit().putString("security_phone", value_edittext.getEditableText().toString()).commit();
					// Type 1 selects the phone and type 2 the email; value is the text from before
					// the edit.
					updateMbInfo(1, value_edittext.getEditableText().toString(), value);
					break;
				case R.id.security_email_value_textview: 
					settings.edit().putString("security_email", value_edittext.getEditableText().toString()).commit();
					updateMbInfo(2, value_edittext.getEditableText().toString(), value);
					break;
				}
			}
		});
		
		//显示键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	}
	
	/**
	 * Writes the edited value into the User returned by Utils.getUser and posts the whole object.
	 * A type other than 1 or 2 changes no field but is still posted.
	 */
	private void updateMbInfo(final int type,String mbinfo, final String old) {
		final User user = Utils.getUser(this);
		if(user == null) {
			return;
		}
		if(1 == type) {
			user.setMbtelephone(mbinfo);
			
		}else if(2 == type) {
			user.setMbemail(mbinfo);
		}
		HttpClient.post(SettingPasswordSafeActivity.this, "https://203.0.113.10:8010/api/user/Update", user, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResult httpResult) {
				Log.i("tag", "httpResult=="+httpResult.getResults());
				// A reply whose status is not "100" goes through the same rollback as a transport
				// error.
				if(!"100".equals(httpResult.getStatus())) {
					onError(httpResult);
				}
			}
			@Override
			public void onError(HttpResult httpResult) {
				Utils.toast(SettingPasswordSafeActivity.this, R.string.request_error);
				if(1 == type) {
					user.setMbtelephone(old);
				}else if(2 == type) {
					user.setMbemail(old);
				}
				// Any type other than 1 restores the email key, matching the else branch above.
				settings.edit().putString(1 == type ? "security_phone" : "security_email", old).commit();
				notifyDataSetChange();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
