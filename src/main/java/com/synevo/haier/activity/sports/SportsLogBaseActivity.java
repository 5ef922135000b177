/*
 * Base class for the sports-log screens that wires a shared title bar. onCreate, which subclasses
 * call after their layout is set, finds the back icon, right icon and title, gives them default
 * images and text, and sends both clicks through one listener. A left click calls
 * leftImageViewOnClick, which finishes by default. A right click calls rightImageViewOnClick with
 * the title layout, which does nothing here; subclasses override both.
 */
package com.synevo.haier.activity.sports;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

public class SportsLogBaseActivity extends BaseActivity {

	private ImageView right_imageview;
	private ImageView left_imageview;
	private TextView title;
	private LinearLayout common_title_layout;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_imageview:
				leftImageViewOnClick();
				break;
			case R.id.right_imageview:
				// Passes the whole title bar layout, not the clicked icon.
				rightImageViewOnClick(common_title_layout);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		common_title_layout = (LinearLayout)findViewById(R.id.common_title_layout);
		left_imageview = (ImageView)findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.back_black);
		left_imageview.setOnClickListener(listener);
		right_imageview = (ImageView)findViewById(R.id.right_imageview);
		right_imageview.setImageResource(R.drawable.to_popupwindow_bg);
		right_imageview.setOnClickListener(listener);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.sports_log);
	}
	
	
	
	/**
	 * Overloads Activity.setTitle(CharSequence) rather than overriding it. A String argument picks
	 * this version, which writes the custom title view; it needs onCreate to have run first.
	 */
	public void setTitle(String titleString) {
		title.setText(titleString);
	}
	
	public void setRightImageViewVisible(int visible) {
		right_imageview.setVisibility(visible);
	}
	
	public void rightImageViewOnClick(View view) {
		
	}
	
	/**
	 * Default back action; subclasses such as the step-target screen override it to save first.
	 */
	public void leftImageViewOnClick() {
		finish();
	}
}
