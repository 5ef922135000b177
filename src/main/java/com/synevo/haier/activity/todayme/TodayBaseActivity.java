/*
 * Base class for the "today" screens that wires a title bar: onCreate finds the icons and title,
 * sets images and the title text, and one listener sends left clicks to leftImageViewOnClick
 * (finish unless overridden) and right clicks to ReportActivity.
 */
package com.synevo.haier.activity.todayme;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.activity.report.ReportActivity;

public class TodayBaseActivity extends BaseActivity {

	private ImageView right_imageview;
	private ImageView left_imageview;
	private TextView title;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_imageview:
				leftImageViewOnClick();
				break;
			case R.id.right_imageview:
				startActivity(TodayBaseActivity.this, ReportActivity.class);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		left_imageview = (ImageView)findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.todayme_left_image);
		left_imageview.setOnClickListener(listener);
		right_imageview = (ImageView)findViewById(R.id.right_imageview);
		right_imageview.setImageResource(R.drawable.todayme_right_image);
		right_imageview.setOnClickListener(listener);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.todayme_title);
		// This replaces the todayme_left_image set above, so the left icon shows back_black.
		left_imageview.setImageResource(R.drawable.back_black);
	}
	
	public void leftImageViewOnClick() {
		finish();
	}
}
