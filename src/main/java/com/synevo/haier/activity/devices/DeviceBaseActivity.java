/*
 * Gives device screens a back_imageview that closes the screen with a slide transition. Subclasses
 * must have their layout, with that view, set before calling super.onCreate, since the view is
 * looked up there.
 */
package com.synevo.haier.activity.devices;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvemex.activity.R;
import com.synevo.haier.activity.BaseActivity;

public class DeviceBaseActivity extends BaseActivity{
	private ImageView back_imageview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		back_imageview.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_imageview:
				finish();
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			default:
				break;
			}
		}
	};
}
