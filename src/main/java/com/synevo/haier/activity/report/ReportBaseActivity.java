/*
 * Base screen for the report pages that wires up a shared title bar made of a back arrow, a
 * right-hand image and a title text. Subclasses must have their layout in place before this
 * onCreate runs, because it looks the bar views up by id. They can then change the title and the
 * right image, and override the two click hooks, which by default finish the screen on the left
 * and do nothing on the right.
 */
package com.synevo.haier.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

public class ReportBaseActivity extends BaseActivity {

	private ImageView left_imageview;
	private ImageView right_imageview;
	private TextView title;
	public LinearLayout common_title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups run after super.onCreate, so the layout holding these ids has to be set by
		// then.
		common_title_layout  = (LinearLayout)findViewById(R.id.common_title_layout);
		left_imageview = (ImageView) findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.todayme_left_image);
		left_imageview.setOnClickListener(listener);
		right_imageview = (ImageView) findViewById(R.id.right_imageview);
		right_imageview.setImageResource(R.drawable.todayme_right_image);
		right_imageview.setOnClickListener(listener);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.health_report);
		// This later call replaces the left image set above, so the bar shows the back arrow.
		left_imageview.setImageResource(R.drawable.back_black);
	}

	public void setTitle(String titleString) {
		title.setText(titleString);
	}

	public void setRightImageView(int resId) {
		right_imageview.setImageResource(resId);
	}

	
	
	public void setRightImageVisible(int visibility) {
		right_imageview.setVisibility(visibility);
	}
	
	/**
	 * As a field initializer it already exists when onCreate registers it on both images.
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
	
	public void leftImageViewOnClick() {
		finish();
	}

	/**
	 * Empty by default; the listener hands it common_title_layout, so an override receives the
	 * title bar view.
	 */
	public void rightImageViewOnClick( View v) {
		
	}
}
