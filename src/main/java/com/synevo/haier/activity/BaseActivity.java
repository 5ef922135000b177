/*
 * Common base for the app's screens: it sets no layout itself, so subclasses must install their
 * content before calling the title-bar helper. Its overloads wrap Intent creation for plain,
 * extras-carrying, flagged and task-clearing launches, and one adds a slide-in-from-left
 * transition.
 */
package com.synevo.haier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;

/**
 * 所有界面的基类：不设置界面（子类先注入），提供跳转的公共方法
 */
public class BaseActivity extends Activity {

	public void startActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	public void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startActivity(Context context, Class<?> cls, int flags) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(flags);
		startActivity(intent);
	}

	public void startActivityFromLeft(Context context, Class<?> cls, int flags) {
		startActivity(context, cls, flags);
		// The transition override must come right after startActivity to apply to this launch.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void startActivityClearTask(Context context, Class<?> cls) {
		startActivityClearTask(new Intent(context, cls));
	}

	public void startActivityClearTask(Intent intent) {
		// NEW_TASK together with CLEAR_TASK empties the existing task, so the back button cannot
		// return to earlier screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/** 标题栏左边设为返回，返回标题 */
	protected TextView backTitleBar() {
		// Requires the current layout to contain left_imageview and title; findViewById finds
		// nothing before the content view is set.
		ImageView left_imageview = (ImageView) findViewById(R.id.left_imageview);
		left_imageview.setImageResource(R.drawable.back_black);
		left_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return (TextView) findViewById(R.id.title);
	}

	public int dp2px(int dp) {
		// Adds 0.5 before truncating to round to nearest: at density 1.5, 3dp gives 4.5 + 0.5 =
		// 5.0, so 5, and 7dp gives 10.5 + 0.5 = 11.0, so 11.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
