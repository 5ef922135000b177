// Stand-in for the WeChat SDK (not served by any registry; no WeChat client here): only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public WXImageObject(Bitmap bmp) {
	}
}
