// Stand-in for ShareSDK (not served by any registry): the static calls the app makes; settings are taken and not used.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
