// Stand-in for the WeChat SDK (not served by any registry; no WeChat client here): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
