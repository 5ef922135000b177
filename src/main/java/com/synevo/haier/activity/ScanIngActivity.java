/*
 * Plays a repeating scanning animation in which an image sweeps horizontally across the screen,
 * reversing direction and swapping its drawable on each pass. A self-reposting Runnable bumps a
 * counter and messages the Handler every 2 seconds. The Handler builds a 2-second
 * TranslateAnimation from that counter, and onDestroy clears the queue to end the loop.
 */
package com.synevo.haier.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.scaning_layout)
public class ScanIngActivity extends BaseActivity {
	@ViewInject(R.id.scan_imageview)
	private ImageView scan_imageview;
	
	@ViewInject(R.id.image_view)
	private ImageView image_view;
	
	private int mScanWidth,mScanResult = -1,mScanCount = 0,mScreenWidth;
	private static final int SCAN = 1;
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SCAN){
				Animation animation ;
				// alternate the sweep direction on every scan
				if(mScanCount%2 == 1){
					scan_imageview.setBackgroundResource(R.drawable.scanning);
					animation = new TranslateAnimation(50 - mScanWidth, mScreenWidth - 20, 0, 0);
				}else{
					scan_imageview.setBackgroundResource(R.drawable.scanning_1);
					animation = new TranslateAnimation(mScreenWidth - 20, 50 - mScanWidth, 0, 0);
				}
				animation.setDuration(2000);
				scan_imageview.setAnimation(animation);
				animation.startNow();
				scan_imageview.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		//获取控件宽
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,    
                View.MeasureSpec.UNSPECIFIED);    
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,    
                View.MeasureSpec.UNSPECIFIED);    
		scan_imageview.measure(widthMeasureSpec, heightMeasureSpec);
		mScanWidth = scan_imageview.getMeasuredWidth();
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		scan();
	}
	
	// triggers a new scan sweep every 2 seconds
	private void scan() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mScanCount++;
				mHandler.sendEmptyMessage(SCAN);
				// The 2000 ms delay matches the animation duration, so each sweep ends as the next
				// one begins.
				mHandler.postDelayed(this, 2000);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止扫描，不再重复执行
		mHandler.removeCallbacksAndMessages(null);
	}
}
