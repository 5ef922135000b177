// Stand-in for the WeChat SDK (not served by any registry; no WeChat client here): only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
