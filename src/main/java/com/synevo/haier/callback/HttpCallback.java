/*
 * Receiver of request outcomes; HttpClient calls exactly one of the two methods per request, on
 * the main thread.
 */
package com.synevo.haier.callback;

import com.synevo.haier.bean.HttpResult;

/**
 * 网络请求的回调，在主线程调用
 */
public interface HttpCallback {

	void onSuccess(HttpResult httpResult);

	void onError(HttpResult httpResult);
}
