/*
 * Snapshots the activity's display height and density once, at construction; later size changes
 * such as rotation are not reflected.
 */
package com.synevo.haier.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息：高度（像素）和密度
 */
public class ScreenInfo {

	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}

	public float getDensity() {
		return dm.density;
	}
}
