/*
 * Shows a health-knowledge web page whose address is first fetched from a server. onCreate posts
 * message 100 to the handler with a 100 ms delay, and the handler then calls getZhiShiURL. When
 * the request returns a non-null result, the result is stored in zhiShiURL and message 200 is
 * posted, which sets up the WebView and loads that address. An error from the request is ignored,
 * so the page stays empty. Both the back key and the left title image go to NewTodayMeActivity
 * through startActivityClearTask instead of the base class's finish().
 */
package com.synevo.haier.activity.kangfu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;

@ContentView(R.layout.kangfu_zhishi_layout)
public class KangFuZhiShiActivity extends KangFuZhiShiBaseActivity{
	
	
	@ViewInject(R.id.webview)
	private WebView webview;
	private String zhiShiURL = "";
	
	/**
	 * Overrides the base class's default, which only calls finish().
	 */
	public void leftImageViewOnClick() {
		startActivityClearTask(KangFuZhiShiActivity.this, NewTodayMeActivity.class);
	}

	@Override
	public void onBackPressed() {
		startActivityClearTask(KangFuZhiShiActivity.this, NewTodayMeActivity.class);
	}
	
	private void getZhiShiURL(){
	    String url = "https://203.0.113.10:8010/api/html5Healthknowledge";
	    HttpClient.get(this, url, new HttpCallback(){

			@Override
			public void onSuccess(HttpResult httpResult) {
				if(httpResult.getResults() != null){
				  // The cast expects the result to be a String; any other non-null type throws
				  // ClassCastException inside the callback.
				  zhiShiURL = (String) httpResult.getResults();
				  Message msg = new Message();
				  msg.what = 200;
				  // Loading goes back through the handler so that the WebView is set up and used
				  // in handleMessage.
				  handler.sendMessageDelayed(msg, 100);
				}
			}

			@Override
			public void onError(HttpResult httpResult) {}});
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);

				webview.setWebViewClient(new WebViewClient() {
					// Returning true after loadUrl keeps each clicked link inside this WebView.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});

				webview.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
					}
				});
				// Runs only after zhiShiURL has been set by the successful request that posted
				// message 200.
				webview.loadUrl(zhiShiURL);
				break;
			case 100:
				getZhiShiURL();
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the layout from @ContentView and injects the views first, so the base class's
		// findViewById calls in super.onCreate find its title views.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate, because the base class assigns the right image view
		// there.
		setRightImageVisible(View.GONE);
		setTitle("健康知识");
		Message msg = new Message();
		msg.what = 100;
		handler.sendMessageDelayed(msg, 100);
	}
	
}
