/*
 * Runs the start screen of a heart-rate check. onCreate copies the plan extras from the launching
 * intent into fields, pushes the warn rate and target rate into HAIERApplication, and broadcasts a
 * notification intent and a plan-data intent. A tap on start calls checkHeartBeatSettings, which
 * loads the per-user settings into the fields. When it returns no hint, saveTargetRange writes the
 * resulting range under unprefixed keys. Only then, and only while Bluetooth is connected,
 * HC_HeartBeatCheckActivity opens with the extras forwarded. The other taps open the Borg index,
 * the history report or the settings screen.
 */
package com.synevo.haier.activity.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.report.HeartBeatReportActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.service.BluetoothLeService;
import com.synevo.haier.util.Utils;

/**
 * 心跳检测  记过开始界面
 */
@ContentView(R.layout.hc_heart_beat_start_layout)
public class HC_HeartBeatStartActivity extends HeartBeatBaseActivity {

	@ViewInject(R.id.start_check_imageview)
	private ImageView start_check_imageview;
	
	@ViewInject(R.id.heart_beat_history_layout)
	private LinearLayout heart_beat_history_layout;
	
	@ViewInject(R.id.heart_beat_setting_layout)
	private LinearLayout heart_beat_setting_layout;
	
	@ViewInject(R.id.skip_textview)
	private TextView skip_textview;
	private String content_explain;
	private String sport_plan_id;
	private String warnrate;
	
	private String DoheartRate;
	
	private SharedPreferences settings;
	private int selected = 1;//设置的选择标记   1：默认选择   2：自定义选择
	private int safeLowHeartBeat = 0;//安全心率范围的最低值
	private int safeHighHeartBeat = 0;//安全心率范围的最高值
	
	private String targetheartrate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate so the @ContentView layout is already set when
		// HeartBeatBaseActivity looks up the title views; in the other order those lookups would
		// find nothing.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		 setTitle("心率检测");
		 setRightImageView(R.drawable.right_imageview);
		 setRightImageVisible(View.INVISIBLE);
		 
		 settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		 if (getIntent()!=null) {
			 content_explain = getIntent().getStringExtra("content_explain");
			 sport_plan_id = getIntent().getStringExtra("sport_plan_id");
			 // Extras are kept as strings and forwarded unchanged; they are parsed only where a
			 // number is needed.
			 warnrate = getIntent().getStringExtra("warnrate");
			 DoheartRate = getIntent().getStringExtra("DoheartRate");
			 // A missing DoheartRate clears the application's target flag. An empty one falls to
			 // the else branch, where neither parse runs because both checks use isEmpty.
			 if(DoheartRate==null){
				 ((HAIERApplication)getApplication()).setHastargetheartrate(false);
			 }else{
				 // The target flag is set to true only when warnrate is present, not when
				 // DoheartRate alone is present. A non-numeric value makes parseInt throw here.
				 if (!TextUtils.isEmpty(warnrate)) {
						((HAIERApplication)getApplication()).setWarnrate(Integer.parseInt(warnrate));
						((HAIERApplication)getApplication()).setHastargetheartrate(true);
				 }
				 if (!TextUtils.isEmpty(DoheartRate)) {
					 ((HAIERApplication)getApplication()).setTargetheartrate(Integer.parseInt(DoheartRate));
				 }
			 }
			 
			 // These broadcasts go out on every creation that has an intent, before the user
			 // touches anything.
			 sendBroadcast(new Intent(BluetoothLeService.ACTION_NOTIFICATION) );
			 sendBroadcast(new Intent("com.synevo.haier.pushSportsPlanData"));
		 }
	}
	
	@OnClick(value={R.id.start_check_imageview,R.id.heart_beat_history_layout,R.id.heart_beat_setting_layout,R.id.skip_textview})
	private void start(View view){
		switch (view.getId()) {
		case R.id.start_check_imageview:
			// A null result means the settings are complete. This call must come before
			// saveTargetRange because it fills selected and the two bounds that saveTargetRange
			// reads.
			if(checkHeartBeatSettings()==null){
				// The range is written before the connection test, so the unprefixed keys are
				// updated even when the toast below is shown instead of the check screen.
				saveTargetRange();
				if (((HAIERApplication)getApplication()).isConnect()) {//蓝牙连接
					Intent intent = new Intent(this, HC_HeartBeatCheckActivity.class);
					intent.putExtra("DEVICE_NAME", "");
					// The check screen gets an empty device name and the MAC address kept by the
					// application object.
					intent.putExtra("DEVICE_ADDRESS", ((HAIERApplication)getApplication()).getMacAddress());
					
					if (!TextUtils.isEmpty(content_explain)) {
						intent.putExtra("content_explain", content_explain);
					}
					if (!TextUtils.isEmpty(sport_plan_id)) {
						intent.putExtra("sport_plan_id", sport_plan_id);
					}
					if (!TextUtils.isEmpty(warnrate)) {
						intent.putExtra("warnrate", warnrate);
					}
					if (!TextUtils.isEmpty(DoheartRate)) {
						intent.putExtra("DoheartRate", DoheartRate);
					}
					
					// The three broadcasts are sent just before the check screen starts, so
					// receivers see the current plan data and settings.
					sendBroadcast(new Intent("com.synevo.haier.openHeartBeatCheck") );
					sendBroadcast(new Intent(BluetoothLeService.ACTION_NOTIFICATION) );
					sendBroadcast(new Intent("com.synevo.haier.pushSportsPlanData"));
					startActivity(intent);
				}else{
					Utils.toast(this, "蓝牙未连接");
				}
			}else{
				// checkHeartBeatSettings is read a second time here only to get its message text.
				Utils.toast(this, checkHeartBeatSettings());
			}
			break;
		case R.id.skip_textview:
			// Skipping goes to the Borg index and forwards only the plan text and plan id, not the
			// rates.
			Intent borgIntent = new Intent(this,BorgIndexActivity.class);
			if (!TextUtils.isEmpty(content_explain)) {
				borgIntent.putExtra("content_explain", content_explain);
			}
			if (!TextUtils.isEmpty(sport_plan_id)) {
				borgIntent.putExtra("sport_plan_id", sport_plan_id);
			}
			startActivity(borgIntent);
			break;
		case R.id.heart_beat_history_layout:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putInt("cycle", 1);
			startActivity(this, HeartBeatReportActivity.class, bundle);
			break;
		case R.id.heart_beat_setting_layout:
			
			// The settings screen gets the same device and plan extras as the check screen, so it
			// can show the plan's target rate.
			Intent intent = new Intent(this, HC_HeartBeat_SettingActivity.class);
			intent.putExtra(HC_HeartBeat_SettingActivity.EXTRAS_DEVICE_NAME, "");
			intent.putExtra(HC_HeartBeat_SettingActivity.EXTRAS_DEVICE_ADDRESS, ((HAIERApplication)getApplication()).getMacAddress());
			
			if (!TextUtils.isEmpty(content_explain)) {
				intent.putExtra("content_explain", content_explain);
			}
			if (!TextUtils.isEmpty(sport_plan_id)) {
				intent.putExtra("sport_plan_id", sport_plan_id);
			}
			if (!TextUtils.isEmpty(warnrate)) {
				intent.putExtra("warnrate", warnrate);
			}
			if (!TextUtils.isEmpty(DoheartRate)) {
				intent.putExtra("DoheartRate", DoheartRate);
			}
			startActivity(intent);
			break;
		}
	}
	/**
	 * Fills the selected, safeLowHeartBeat and safeHighHeartBeat fields that saveTargetRange uses next.
	 */
	private String checkHeartBeatSettings(){//读取心率设置，设置不完整时返回提示文字，否则返回null
		String hint = null;
		  // Keys are prefixed with the user's telephone, or with nothing when no user is stored.
		  selected = settings.getInt((Utils.getUser(HC_HeartBeatStartActivity.this) ==null?"" :Utils.getUser(HC_HeartBeatStartActivity.this).getTelephone())+"_hc_heartbeat_setting_selected", 1);//设置的选择标记   1：默认选择   2：自定义选择
		  // Both bounds default to 0, which is the unset value tested below.
		  safeLowHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeatStartActivity.this) ==null?"" :Utils.getUser(HC_HeartBeatStartActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_low_value", 0);//安全心率范围的最低值
		  safeHighHeartBeat = settings.getInt((Utils.getUser(HC_HeartBeatStartActivity.this) ==null?"" :Utils.getUser(HC_HeartBeatStartActivity.this).getTelephone())+"_hc_heartbeat_setting_safe_high_value", 0);//安全心率范围的最高值
	
		  // Mode 1 needs a plan rate. Mode 2 needs both bounds, and 0 means unset. So when this
		  // returns null in mode 1, DoheartRate is never null or empty.
		  if(selected==1&&TextUtils.isEmpty(DoheartRate)){
			  hint = "非计划运动请设置自定义目标心率";
		  }else if(selected==2&&(safeLowHeartBeat==0||safeHighHeartBeat==0)){
			  hint = "请先设置目标心率";
		  }
		// Returns null when mode 1 has a plan rate, or when mode 2 has both bounds nonzero. Any
		// other stored mode value also returns null.
		return hint;
	}
	/**
	 * Requires checkHeartBeatSettings to have just returned null. Mode 1 turns the plan rate into
	 * a 10 bpm band: DoheartRate "120" stores low 120 and high 130. Any other mode copies the
	 * user's custom bounds. The keys carry no telephone prefix, so every user shares them.
	 */
	private void saveTargetRange(){//进入检测界面时初始化检测界面
		  if(selected==1){
			  settings.edit().putInt("hc_heartbeat_setting_safe_low_value", Integer.parseInt(DoheartRate)).commit();;
			  settings.edit().putInt("hc_heartbeat_setting_safe_high_value", Integer.parseInt(DoheartRate)+10).commit();
		  }else{
			  settings.edit().putInt("hc_heartbeat_setting_safe_low_value", safeLowHeartBeat).commit();
			  settings.edit().putInt("hc_heartbeat_setting_safe_high_value", safeHighHeartBeat).commit();
		  }
	}
}
