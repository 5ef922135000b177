/*
 * Shared helpers: the logged-in user is cached in a static field and backed by JSON in the user
 * preferences file, so getUser reads storage only while nothing is cached. The rest are toast
 * shortcuts, fixed ARGB colour tables and PNG encoding of bitmaps.
 */
package com.synevo.haier.util;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synevo.haier.bean.User;

/**
 * 公共工具：当前用户、提示、颜色
 */
public class Utils {

	public static final int COLOR_GREEN = 0xFF43A047;
	/**
	 * All fully opaque ARGB values; COLORS has four entries and WEEKCOLORS seven, so callers must
	 * keep their index in range.
	 */
	public static final int[] COLORS = { 0xFFE53935, 0xFF2D8CF0, 0xFF43A047, 0xFFFFA000 };
	public static final int[] WEEKCOLORS = { 0xFFE53935, 0xFFFF7043, 0xFFFFA000, 0xFF43A047,
			0xFF26A69A, 0xFF2D8CF0, 0xFF7E57C2 };

	private static final String USER_PREFS = "user";
	/**
	 * Shared cache; callers get the same instance, so edits to it are seen everywhere but stored
	 * only when setUser runs.
	 */
	private static User user;

	/**
	 * 当前用户，每次返回同一个对象；没有登录时为 null
	 */
	public static synchronized User getUser(Context context) {
		if (user == null) {
			String json = prefs(context).getString(USER_PREFS, null);
			if (json != null) {
				user = new Gson().fromJson(json, User.class);
			}
		}
		return user;
	}

	/**
	 * 设为当前用户并保存
	 */
	public static synchronized void setUser(Context context, User newUser) {
		user = newUser;
		// commit writes synchronously; a null user stores null, which SharedPreferences treats as
		// removing the key.
		prefs(context).edit().putString(USER_PREFS, newUser == null ? null : new Gson().toJson(newUser)).commit();
	}

	private static SharedPreferences prefs(Context context) {
		// Uses the application context, so the same file is reached from any context passed in.
		return context.getApplicationContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, which still needs the pixels.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
