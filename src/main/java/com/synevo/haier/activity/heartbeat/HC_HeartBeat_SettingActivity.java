/*
 * Edits the per-user heart-rate settings. Mode 1 uses the plan's target rate from DoheartRate;
 * mode 2 uses the typed target value and the typed safe bounds. initView fills the form from
 * telephone-prefixed preferences and selects the stored mode. The two layout methods switch the
 * mode by changing highlights and enabling or disabling the inputs. save runs on confirm and on
 * every onPause. It stores the mode and the fields, reads them back, writes the unprefixed range
 * the start screen also writes, broadcasts, and finishes, so any pause both saves and closes this
 * screen.
 */
package com.synevo.haier.activity.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.Utils;

/**
 * 心跳设置 页面
 */
@ContentView(R.layout.hc_heart_beat_setting_layout)
public class HC_HeartBeat_SettingActivity extends HeartBeatBaseActivity {

	@ViewInject(R.id.default_heartbeat_layout)
	private LinearLayout default_heartbeat_layout;
	
	@ViewInject(R.id.custom_heartbeat_layout)
	private LinearLayout custom_heartbeat_layout;
	
	@ViewInject(R.id.custom_des_heartbeat_layout)
	private LinearLayout custom_des_heartbeat_layout;
	
	@ViewInject(R.id.custom_safe_heartbeat_layout)
	private LinearLayout custom_safe_heartbeat_layout;
	
	@ViewInject(R.id.default_heartbeat_selected_imageview)
	private ImageView default_heartbeat_selected_imageview;
	
	@ViewInject(R.id.custom_heartbeat_selected_imageview)
	private ImageView custom_heartbeat_selected_imageview;
	
	@ViewInject(R.id.custom_des_heartbeat_edittext)
	private EditText custom_des_heartbeat_edittext;
	
	@ViewInject(R.id.custom_safe_low_heartbeat_edittext)
	private EditText custom_safe_low_heartbeat_edittext;
	
	@ViewInject(R.id.custom_safe_high_heartbeat_edittext)
	private EditText custom_safe_high_heartbeat_edittext;
	
	@ViewInject(R.id.confirm_button)
	private Button confirm_button;
	
	private SharedPreferences settings;
	/**
	 * Set only in save. initView declares locals with the same names that hide these fields.
	 */
	private int selected = 1;//设置的选择标记   1：默认选择   2：自定义选择
	private int safeLowHeartBeat = 0;//安全心率范围的最低值
	private int safeHighHeartBeat = 0;//安全心率范围的最高值

	/**
	 * Extra keys that the start screen also uses when it opens this screen.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	private String mDeviceName;
	private String mDeviceAddress;
	private String content_explain;
	private String sport_plan_id;
	private String warnrate;
	
	private String DoheartRate;
	private String targetheartrate;
	@ViewInject(R.id.doctor_heartrate_source)
	private TextView doctor_heartrate_source;
	@ViewInject(R.id.custom_layout)
	private LinearLayout custom_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection precedes super.onCreate so the title views exist when the base class looks
		// them up.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		setTitle("心率设置");
		setRightImageVisible(View.INVISIBLE);
		
		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		
		content_explain = intent.getStringExtra("content_explain");
		sport_plan_id = intent.getStringExtra("sport_plan_id");
		
		DoheartRate = intent.getStringExtra("DoheartRate");
		initView();
	}
	
	private void initView(){
		// These locals hide the fields of the same names; the fields stay at their initial values
		// until save runs.
		int selected = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_selected", 1);
		// The target value is used only to refill its field; save never uses it to build the
		// range.
		int desHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_des_value", 0);
		int safeLowHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_low_value", 0);
		int safeHighHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_high_value", 0);
	
		// Shows the plan's 10 bpm band: "120" displays "120 - 130bpm". A non-numeric value,
		// including an empty string, makes parseInt throw.
		if(DoheartRate!=null){
			doctor_heartrate_source.setText("目标心率    "+DoheartRate+" - "+(Integer.parseInt(DoheartRate)+10)+"bpm");
		}else{
			doctor_heartrate_source.setText("无");
		}
		// 0 is shown as a blank field, the reverse of save, which stores a blank field as 0.
		custom_des_heartbeat_edittext.setText(desHeartBeat==0?"":String.valueOf(desHeartBeat));
		custom_safe_low_heartbeat_edittext.setText(safeLowHeartBeat==0?"":String.valueOf(safeLowHeartBeat));
		custom_safe_high_heartbeat_edittext.setText(safeHighHeartBeat==0?"":String.valueOf(safeHighHeartBeat));
		// Any stored value other than 1 selects the custom layout.
		if(1==selected){
			selecteDefaultLayout();
		}else{
			selecteCustomLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// finish at the end of save causes another pause, so after confirm the same values are
		// written again.
		save();
	}
	
	private void save(){
		// The mode comes from which check mark is visible, the only state the two layout methods
		// leave behind.
		if(default_heartbeat_selected_imageview.getVisibility()==View.VISIBLE){
			settings.edit().putInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_selected", 1).commit();
		}else{
			settings.edit().putInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_selected", 2).commit();
		}
		// An empty field is stored as 0, the same "unset" value checkHeartBeatSettings rejects in mode 2.
		// Custom values are saved even in mode 1.
		settings.edit().putInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_des_value", Integer.parseInt(TextUtils.isEmpty(custom_des_heartbeat_edittext.getEditableText().toString())?"0":custom_des_heartbeat_edittext.getEditableText().toString())).commit();
		// A field that is not blank but is not numeric makes parseInt throw.
		settings.edit().putInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_low_value", Integer.parseInt(TextUtils.isEmpty(custom_safe_low_heartbeat_edittext.getEditableText().toString())?"0":custom_safe_low_heartbeat_edittext.getEditableText().toString())).commit();
		settings.edit().putInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_high_value", Integer.parseInt(TextUtils.isEmpty(custom_safe_high_heartbeat_edittext.getEditableText().toString())?"0":custom_safe_high_heartbeat_edittext.getEditableText().toString())).commit();
		// The values are read back from preferences so the range below matches what was just
		// stored.
		selected = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_selected", 1);
		safeLowHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_low_value", 0);
		safeHighHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeat_SettingActivity.this) ==null?"" :Utils.getUser(HC_HeartBeat_SettingActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_high_value", 0);
	
		  // Unlike the start screen, this does not refuse incomplete settings. Mode 1 without a
		  // plan rate falls through to the custom bounds, which may be 0.
		  if(selected==1&&DoheartRate!=null){
			 settings.edit().putInt("hc_heartbeat_setting_safe_low_value", Integer.parseInt(DoheartRate)).commit();;
			  settings.edit().putInt("hc_heartbeat_setting_safe_high_value", Integer.parseInt(DoheartRate)+10).commit();
		  }else{
			  settings.edit().putInt("hc_heartbeat_setting_safe_low_value", safeLowHeartBeat).commit();
			  settings.edit().putInt("hc_heartbeat_setting_safe_high_value", safeHighHeartBeat).commit();
		  }
		  // Receivers are told only after all the writes are committed.
		  sendBroadcast(new Intent(BluetoothLeService.ACTION_NOTIFICATION) );
		  sendBroadcast(new Intent("com.synevo.haier.pushSportsPlanData"));
		finish();
	}
	
	/**
	 * Switching layouts changes only the view; nothing is written until confirm or a pause.
	 */
	@OnClick(value={R.id.default_heartbeat_layout,R.id.custom_heartbeat_layout,R.id.confirm_button})
	private void onClick(View view){
		switch (view.getId()) {
		case R.id.default_heartbeat_layout:
			selecteDefaultLayout();
			break;
		case R.id.custom_heartbeat_layout:
			selecteCustomLayout();
			break;
		case R.id.confirm_button:
			save();
			break;
		}
	}
	/**
	 * 选中自定义的选择布局
	 */
	private void selecteCustomLayout(){
		custom_heartbeat_selected_imageview.setVisibility(View.VISIBLE);
		custom_heartbeat_layout.setBackgroundResource(R.drawable.hc_heartbeat_setting_item_selected);
		default_heartbeat_layout.setBackgroundResource(R.drawable.hc_heartbeat_setting_item_normal);
		custom_layout.setBackgroundResource(R.drawable.custom_layout_selected);
		default_heartbeat_selected_imageview.setVisibility(View.INVISIBLE);
		// Only the enabled state changes; typed values stay in the fields and save stores them in
		// either mode.
		custom_des_heartbeat_layout.setEnabled(true);
		custom_safe_heartbeat_layout.setEnabled(true);
		custom_des_heartbeat_edittext.setEnabled(true);
		custom_safe_low_heartbeat_edittext.setEnabled(true);
		custom_safe_high_heartbeat_edittext.setEnabled(true);
	}
	
	/**
	 * 选中默认的选择布局
	 */
	private void selecteDefaultLayout(){
		default_heartbeat_selected_imageview.setVisibility(View.VISIBLE);
		default_heartbeat_layout.setBackgroundResource(R.drawable.hc_heartbeat_setting_item_selected);
		custom_heartbeat_layout.setBackgroundResource(R.drawable.hc_heartbeat_setting_item_normal);
		custom_layout.setBackgroundResource(R.drawable.custom_layout_normal);
		custom_heartbeat_selected_imageview.setVisibility(View.INVISIBLE);
		// Disabling stops editing but keeps the values, which save still writes.
		custom_des_heartbeat_layout.setEnabled(false);
		custom_safe_heartbeat_layout.setEnabled(false);
		custom_des_heartbeat_edittext.setEnabled(false);
		custom_safe_low_heartbeat_edittext.setEnabled(false);
		custom_safe_high_heartbeat_edittext.setEnabled(false);
	}
	
}
