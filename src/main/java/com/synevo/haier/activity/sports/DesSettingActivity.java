/*
 * Lets the user pick a daily step target on a wheel and stores it in the "setting" shared
 * preferences. onCreate fills the list of targets, hands it to the wheel and scrolls to the saved
 * value. The preference key is the logged-in user's telephone plus "_bushu", or plain "bushu" when
 * nobody is logged in. save() writes the wheel's current item under that same key and runs on the
 * button, the back key and the title's left icon, so each of these exits keeps the choice.
 */
package com.synevo.haier.activity.sports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.SelectWheelView;

import java.util.Arrays;

/** 目标步数设置 */
@ContentView(R.layout.des_setting_layout)
public class DesSettingActivity extends SportsLogBaseActivity {

	
	@ViewInject(R.id.des_bushu_setting_button)
	private Button des_bushu_setting_button;
	@ViewInject(R.id.select_wheel_view)
	private SelectWheelView select_wheel_view;
	/**
	 * Holds the 39 targets as strings, filled by initData: index i is i*1000+2000, so index 0 is
	 * "2000", index 8 is "10000" and index 38 is "40000".
	 */
	private static final String[] buShuDatas = new String[39];
	private SharedPreferences share;
	private String buShu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate because the ContentView layout must already be set
		// when the base class looks up the title bar with findViewById.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		share = getSharedPreferences("setting", MODE_PRIVATE);
		setRightImageViewVisible(View.INVISIBLE);
		setTitle("目标设置");
		// Must run before setItems and the saved-value lookup, since both read the array.
		initData();
		select_wheel_view.setOffset(2);
		select_wheel_view.setItems(Arrays.asList(buShuDatas));
		select_wheel_view.setOnWheelViewListener(new SelectWheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.i("tag", "selectedIndex="+selectedIndex+" , item=="+item);
			}
		});
		// 从保存的目标开始（默认 "10000"）
		select_wheel_view.setSeletion(Arrays.asList(buShuDatas).indexOf(share.getString(Utils.getUser(this)!=null?Utils.getUser(this).getTelephone()+"_bushu":"bushu", "10000")));
		
	}
	
	private void initData() {
		for (int i=0;i<buShuDatas.length;i++) {
			buShuDatas[i]=(i*1000+2000)+"";
		}
	}

	@OnClick(R.id.des_bushu_setting_button)
	private void onClick(View view) {
		save();
		// Saves before finishing, so the chosen target is stored when the screen closes.
		finish();
	}

	@Override
	public void onBackPressed() {
		save();
		super.onBackPressed();
	}
	
	@Override
	public void leftImageViewOnClick() {
		save();
		super.leftImageViewOnClick();
	}
	
	
	
	private void save() {
		try {
			SharedPreferences.Editor edit = share.edit();
			Log.i("tag", "xxx=="+select_wheel_view.getSeletedItem());
			// Builds the key the same way onCreate reads it; if the two differ, the saved target
			// is not found on the next visit.
			edit.putString(Utils.getUser(this)!=null?Utils.getUser(this).getTelephone()+"_bushu":"bushu", select_wheel_view.getSeletedItem());
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
