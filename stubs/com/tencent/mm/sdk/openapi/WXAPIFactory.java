// Stand-in for the WeChat SDK (not served by any registry; no WeChat client here): only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			// No WeChat client is installed: nothing registers, nothing is sent.
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
				return false;
			}
		};
	}
}
