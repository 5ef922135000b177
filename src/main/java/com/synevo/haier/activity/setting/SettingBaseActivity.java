package com.synevo.haier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

/**
 * 设置界面的基类：标题栏（setting_common），左边返回
 */
public class SettingBaseActivity extends BaseActivity {

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView left_imageview = (ImageView) findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.back_black);
		left_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String titleValue) {
		title.setText(titleValue);
	}
}
