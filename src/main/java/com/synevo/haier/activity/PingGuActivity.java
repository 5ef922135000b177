/*
 * Self-assessment screen: it asks the server for a page address and loads it into a WebView with
 * JavaScript enabled. The title bar gets a back arrow; a request error or a null result leaves the
 * page blank.
 */
package com.synevo.haier.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;

/**
 * 自我评估：服务器给出的评估页面
 */
@ContentView(R.layout.ping_gu_layout)
public class PingGuActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection comes first so the layout exists when backTitleBar looks up its views.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		backTitleBar().setText("自我评估");
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webview.setWebViewClient(new WebViewClient());
		HttpClient.get(this, Constants.URL.get_pinggu_url, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				if (httpResult.getResults() != null) {
					webview.loadUrl((String) httpResult.getResults());
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}
}
