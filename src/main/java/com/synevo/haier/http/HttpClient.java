/*
 * Runs each request on a new thread with HttpURLConnection and hands the outcome back on the main
 * looper. get and post both go through request, which first swaps the address's scheme and host
 * for the server saved in preferences, sends a JSON body when one is given, and reads the reply as
 * text. A 2xx reply is parsed into HttpResult; any other code, or a body that parses to null,
 * becomes a built result carrying the code and the raw text.
 */
package com.synevo.haier.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;

/**
 * 访问健康服务器：请求在后台线程执行，回调在主线程。
 * 服务器地址是设置项 "server_url"（文件 "setting"），代码里的地址只取路径部分。
 */
public class HttpClient {

	public static final String SERVER_KEY = "server_url";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8010/";

	public static void get(Context context, String url, HttpCallback callback) {
		request(context, url, null, callback);
	}

	public static void post(Context context, String url, Object body, HttpCallback callback) {
		// Gson turns a null body into the text null, which is still non-null, so this always takes
		// the POST path.
		request(context, url, new Gson().toJson(body), callback);
	}

	/** 把地址的协议和主机换成设置的服务器 */
	private static String rewrite(Context context, String url) {
		String server = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(SERVER_KEY,
				DEFAULT_SERVER);
		return url.replaceFirst("^[a-zA-Z]+://[^/]+/", server.endsWith("/") ? server : server + "/");
	}

	private static void request(Context context, final String url, final String body, final HttpCallback callback) {
		final String target = rewrite(context, url);
		// Bound to the main looper, so callbacks land on the UI thread whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResult result;
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// Without a body the connection keeps its default GET method.
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					ok = code >= 200 && code < 300;
					// Error replies expose their body through the error stream, which can be null,
					// hence the empty-text fallback.
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					String text = in == null ? "" : read(in);
					// Gson returns null for empty text, which falls into the block below and turns
					// the call into an error.
					result = ok ? new Gson().fromJson(text, HttpResult.class) : null;
					if (result == null) {
						ok = false;
						result = new HttpResult();
						result.setStatus(String.valueOf(code));
						result.setMessage(text);
					}
				} catch (Exception e) {
					result = new HttpResult();
					result.setMessage(e.toString());
				}
				final HttpResult httpResult = result;
				final boolean success = ok;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (success) {
							callback.onSuccess(httpResult);
						} else {
							callback.onError(httpResult);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Copies the stream in 4 KB chunks until read reports the end, closes it and decodes the bytes
	 * as UTF-8.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
