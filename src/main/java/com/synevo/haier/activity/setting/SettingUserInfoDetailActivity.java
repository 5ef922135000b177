/*
 * Shows the signed-in user's stored profile on a settings screen, lets each field be edited
 * through a dialog, and then posts the whole profile to the server. Click handling picks one of
 * three dialogs: a generic text dialog, a gender radio dialog or a date wheel dialog. Each
 * dialog's OK button first writes the new value into its text view and then calls updateUserInfo,
 * which rebuilds the user from all the text views, so the views act as the working copy of the
 * profile. If the request fails, the profile saved before the edit is restored locally and the
 * views are redrawn.
 */
package com.synevo.haier.activity.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.User;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.ScreenInfo;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.setting_userinfo_detail_layout)
public class SettingUserInfoDetailActivity extends SettingBaseSecondActivity {

	@ViewInject(R.id.user_name_value_textview)
	private TextView user_name_value_textview;//用户名

	@ViewInject(R.id.sex_value_textview)
	private TextView sex_value_textview;//性别

	@ViewInject(R.id.birthday_value_textview)
	private TextView birthday_value_textview;//生日

	@ViewInject(R.id.id_card_value_textview)
	private TextView id_card_value_textview;//身份证

	@ViewInject(R.id.height_layout)
	private LinearLayout height_layout;
	
	@ViewInject(R.id.height_value_textview)
	private TextView height_value_textview;//身高

	@ViewInject(R.id.weight_layout)
	private LinearLayout weight_layout;
	
	@ViewInject(R.id.weight_value_textview)
	private TextView weight_value_textview;//体重

	@ViewInject(R.id.step_layout)
	private LinearLayout step_layout;
	
	@ViewInject(R.id.step_value_textview)
	private TextView step_value_textview;//步距

	@ViewInject(R.id.phone_value_textview)
	private TextView phone_value_textview;//电话

	@ViewInject(R.id.email_value_textview)
	private TextView email_value_textview;//邮箱
	
	/**
	 * Holds whichever edit dialog was opened last; the OK listeners dismiss through this field, so
	 * opening another dialog replaces it.
	 */
	private AlertDialog dialog;//对话框
	
	/**
	 * Loaded once in onCreate; when it is null the views stay empty and updateUserInfo sends
	 * nothing.
	 */
	private User user;
	
	/**
	 * Working gender choice, true for the man option; it is seeded from the user and changed by
	 * the radio group before OK applies it.
	 */
	private boolean gender = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection fills the annotated view fields, so it must run before initViewData touches
		// them.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		user = Utils.getUser(this);
		setTitle(R.string.base_info);
		initViewData();
	}
	
	/**
	 * Copies every profile field into its text view; it runs at start-up and again after a failed
	 * update to show the restored profile.
	 */
	private void initViewData() {
		if(user != null) {
			gender = user.isGender();
			user_name_value_textview.setText(user.getRealname());
			sex_value_textview.setText(user.isGender() ? "男" : "女");
			birthday_value_textview.setText(user.getBirthday());
			id_card_value_textview.setText(user.getIdcard());
			height_value_textview.setText(user.getHeight());
			weight_value_textview.setText(user.getWeight());
			step_value_textview.setText(user.getStep());
			phone_value_textview.setText(user.getTelephone());
			email_value_textview.setText(user.getEmail());
		}
	}
	
	@OnClick({R.id.user_name_value_textview,
		R.id.sex_value_textview,
		R.id.birthday_value_textview,
		R.id.id_card_value_textview,
		R.id.height_layout,
		R.id.weight_layout,
		R.id.step_layout,
		R.id.height_value_textview,
		R.id.weight_value_textview,
		R.id.step_value_textview,
		R.id.phone_value_textview,
		R.id.email_value_textview})
	private void onClick (View view) {
		// Height, weight and step rows are dispatched through their whole layout, and the dialog
		// then edits the inner value view of that row.
		switch (view.getId()) {
		case R.id.user_name_value_textview:
			editDialog(getResources().getString(R.string.user_name),
					user_name_value_textview, user_name_value_textview.getText().toString());
			break;
		case R.id.sex_value_textview:
			editSexValueDialog();
			break;
		case R.id.birthday_value_textview:
			editBirthdayValueDialog();
			break;
		case R.id.id_card_value_textview:
			editDialog(getResources().getString(R.string.idcard),
					id_card_value_textview, id_card_value_textview.getText().toString());
			break;
		case R.id.height_layout:
			editDialog(getResources().getString(R.string.height),
					height_value_textview, height_value_textview.getText().toString());
			break;
		case R.id.weight_layout:
			editDialog(getResources().getString(R.string.weight),
					weight_value_textview, weight_value_textview.getText().toString());
			break;
		case R.id.step_layout:
			editDialog(getResources().getString(R.string.step),
					step_value_textview, step_value_textview.getText().toString());
			break;
		case R.id.email_value_textview:
			editDialog(getResources().getString(R.string.email),
					email_value_textview, email_value_textview.getText().toString());
			break;
		}
	}
	
	/**
	 * 编辑生日的对话框
	 */
	private void editBirthdayValueDialog() {
		// The custom layout is set on the window after show, and with cancelling disabled this
		// dialog closes only through OK.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_birthday_value_dialog);
		
		LinearLayout timePickerLayout = (LinearLayout) window
				.findViewById(R.id.timePickerLayout);
		
		// Today's date is the fallback when the shown birthday is empty or not in yyyy-MM-dd form.
		Calendar calendar = Calendar.getInstance();
		
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timePickerLayout);
		wheelMain.screenheight = screenInfo.getHeight();
		Log.i("tag", "screenInfo.getHeight()======" + screenInfo.getHeight());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// For example "1990-05-17" yields year 1990, month 4 (Calendar months start at 0) and
			// day 17; a parse failure is logged and leaves today's values.
			Date date = sdf.parse(birthday_value_textview.getText().toString());
			calendar.setTime(date);
			Log.i("tag", "birthday====" + birthday_value_textview.getText().toString() + "date.getMonth()===" + date.getMonth());
		     year = calendar.get(Calendar.YEAR);
		     month = calendar.get(Calendar.MONTH);
		     day = calendar.get(Calendar.DATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        wheelMain.initDateTimePicker(year, month, day);
		
		Button ok_button = (Button) window.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text view is updated before updateUserInfo, which reads the birthday back
				// from it.
				birthday_value_textview.setText(wheelMain.getTime());
				dialog.dismiss();
				 updateUserInfo();
			}
		});
	}
	
	/**
	 * 编辑性别的对话框
	 */
	private void editSexValueDialog() {
		// Like the birthday dialog it cannot be cancelled; the window is stretched to full width
		// with its padding removed.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.edit_sex_value_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.radioGroup);
		// Preselects the radio button that matches the current gender field.
		radioGroup.check(gender ? R.id.manButton : R.id.womanButton);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the field changes here; the label and the server are updated on OK.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.manButton:
					gender = true;
					break;
				case R.id.womanButton:
					gender = false;
					break;
				}
			}
		});
		
		Button ok_button = (Button) window.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the label from a string resource; updateUserInfo later derives gender again
				// by comparing this label with the literal "男".
				sex_value_textview.setText(gender ? R.string.man : R.string.woman);
				dialog.dismiss();
				updateUserInfo();
			}
		});
	}
	
	/**
	 * Opens a one-line edit dialog titled with title and prefilled with value, whose result goes
	 * into valueTextView. Unlike the other dialogs it can be dismissed by Back or an outside
	 * touch, which discards the edit.
	 */
	private void editDialog(final String title, final TextView valueTextView,final String value) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(getLayoutInflater()
                .inflate(R.layout.edit_value_dialog, null));
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();				
		window.setContentView(R.layout.edit_value_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		TextView title_textview = (TextView) window.findViewById(R.id.title);
		final EditText value_edittext = (EditText) window.findViewById(R.id.value_edittext);
		Button ok_button = (Button) window.findViewById(R.id.ok_button);
				
		title_textview.setText(title);
		value_edittext.setText(value);
		// Puts the cursor after the prefilled text.
		value_edittext.setSelection(value_edittext.getEditableText().toString().length());
		
		// Restricts input by target field: unsigned numbers with a decimal point for phone,
		// height, weight and step, and only digits plus capital X for the ID card; every other
		// field accepts any text.
		switch (valueTextView.getId()) {	
		case R.id.phone_value_textview:
			value_edittext.setKeyListener(new DigitsKeyListener(false, true));
			break;
		case R.id.id_card_value_textview:
			String digits = "1234567890X";
			value_edittext.setKeyListener(DigitsKeyListener.getInstance(digits));
			break;
		case R.id.height_value_textview:
			value_edittext.setKeyListener(new DigitsKeyListener(false, true));
			break;
		case R.id.weight_value_textview:
			value_edittext.setKeyListener(new DigitsKeyListener(false, true));
			break;
		case R.id.step_value_textview:
			value_edittext.setKeyListener(new DigitsKeyListener(false, true));
			break;
		}
		
		InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		if (!imm.isActive()) {
			imm.showSoftInputFromInputMethod(value_edittext.getWindowToken(),
					InputMethodManager.SHOW_FORCED);
		}
		
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is refused with a toast and the dialog stays open.
				if (TextUtils.isEmpty(value_edittext.getEditableText().toString())) {
					Utils.toast(SettingUserInfoDetailActivity.this, "不能为空");
				} else {
					// Written before updateUserInfo because that method rebuilds the user from the
					// text views.
					valueTextView.setText(value_edittext.getEditableText().toString());
					
					updateUserInfo();
					
					dialog.dismiss();
				}
			}
		});
		
		// After a 100 ms delay, toggles the soft keyboard from the timer thread and then cancels
		// the timer, so the task runs a single time.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 100);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Copies all text views into the user and posts it; with no user it does nothing.
	 */
	private void updateUserInfo() {
		if (user == null) {
			return;
		}
		// JSON snapshot taken before the setters run, so a failed request can rebuild the previous
		// profile.
		final String before = new Gson().toJson(user);
		user.setRealname(user_name_value_textview.getText().toString());
		// Gender becomes true only when the label reads exactly "男".
		user.setGender("男".equals(sex_value_textview.getText().toString()));
		user.setBirthday(birthday_value_textview.getText().toString());
		user.setIdcard(id_card_value_textview.getText().toString());
		user.setHeight(height_value_textview.getText().toString());
		user.setWeight(weight_value_textview.getText().toString());
		user.setStep(step_value_textview.getText().toString());
		user.setTelephone(phone_value_textview.getText().toString());
		user.setEmail(email_value_textview.getText().toString());
		
		HttpClient.post(this, Constants.URL.update_user_info, user, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				// Any status other than "100" is handled the same way as a transport error.
				if (!"100".equals(httpResult.getStatus())) {
					onError(httpResult);
				}
			}
			@Override
			public void onError(HttpResult httpResult) {
				Utils.toast(SettingUserInfoDetailActivity.this, R.string.request_error);
				// Restores the snapshot into both the field and the stored user, then initViewData
				// rewrites every view, undoing the edit on screen.
				Utils.setUser(SettingUserInfoDetailActivity.this, user = new Gson().fromJson(before, User.class));
				initViewData();
			}
		});
	}
}
