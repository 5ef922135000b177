/*
 * Base for second-level settings pages that sets up a title bar with a back arrow that finishes
 * the screen, a right image kept invisible, and a title text that both setTitle overloads write
 * to. Subclasses must set their layout before calling this onCreate so the bar views can be found.
 */
package com.synevo.haier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

public class SettingBaseSecondActivity extends BaseActivity {

	private ImageView left_imageview;
	private ImageView right_imageview;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		left_imageview = (ImageView) findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.back_black);
		left_imageview.setOnClickListener(listener);
		right_imageview = (ImageView) findViewById(R.id.right_imageview);
		right_imageview.setImageResource(R.drawable.todayme_right_image);
		right_imageview.setOnClickListener(listener);
		// INVISIBLE rather than GONE keeps the space the image takes in the layout.
		right_imageview.setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String titleValue) {
		title.setText(titleValue);
	}

	/**
	 * Overrides Activity.setTitle(int), so resource titles go to this bar's text view instead of
	 * the window title.
	 */
	@Override
	public void setTitle(int res) {
		title.setText(res);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The right image shares this listener but has no case here, so tapping it does
			// nothing.
			switch (v.getId()) {
			case R.id.left_imageview:
				finish();
				break;
			}
		}
	};

}
