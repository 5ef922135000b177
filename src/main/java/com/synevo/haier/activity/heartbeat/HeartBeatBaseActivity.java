/*
 * Provides the shared title bar for the heart-rate screens. onCreate finds the title views in the
 * subclass layout, sets a default title and a back icon, and sends taps on the left icon to finish
 * and taps on the right icon to an empty hook. Subclasses must set their content view before
 * super.onCreate, and may call the setters only after it returns.
 */
package com.synevo.haier.activity.heartbeat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

/**
 * 心率模块基本Activity
 */
public class HeartBeatBaseActivity extends BaseActivity {

	/**
	 * Passed to rightImageViewOnClick as its view argument.
	 */
	private LinearLayout common_title_layout;
	private ImageView right_imageview;
	private TextView title;
	private ImageView left_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置继承的Activity布局中必须包含内容如下的标题布局
		common_title_layout = (LinearLayout) findViewById(R.id.common_title_layout);
		left_imageview = (ImageView) findViewById(R.id.left_imageview);
		// Both icons share one listener, which tells them apart by view id.
		left_imageview.setOnClickListener(listener);
		right_imageview = (ImageView) findViewById(R.id.right_imageview);
		right_imageview.setOnClickListener(listener);
		title = (TextView) findViewById(R.id.title);
		// This default is replaced when a subclass calls setTitle after super.onCreate.
		title.setText(R.string.health_report);
		left_imageview.setImageResource(R.drawable.back_black);
	}
	
	/**
	 * 设置标题名字
	 * @param titleString
	 */
	public void setTitle(String titleString){
		title.setText(titleString);
	}
	
	/**
	 * 设置右上角按钮的图标
	 * @param resid
	 */
	public void setRightImageView(int resid){
		this.right_imageview.setImageResource(resid);
	}
	
	/**
	 * 设置右上角按钮是否显示
	 * @param visible
	 */
	public void setRightImageVisible(int visible){
		this.right_imageview.setVisibility(visible);
	}
	
	/**
	 * Field initialisers run when the activity is constructed, so the listener already exists when
	 * onCreate attaches it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_imageview:
				leftImageViewOnClick();
				break;
			case R.id.right_imageview:
				rightImageViewOnClick(common_title_layout);
				break;
			}
		}
	};

	/**
	 * Override to change back behaviour; by default it closes the screen.
	 */
	public void leftImageViewOnClick(){
		finish();
	}
	/**
	 * Does nothing by default; subclasses override it to handle the right icon.
	 */
	public void rightImageViewOnClick(View view){
		
	}
}
