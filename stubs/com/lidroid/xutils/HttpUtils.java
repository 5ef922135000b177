// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Downloads a URL into a file on a background thread and reports the result on the main thread. */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/** Nothing is cached, so the expiry has no effect. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
		return this;
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> {
			File file = new File(target);
			try {
				fetch(url, file);
				// The success callback gets an empty ResponseInfo with no result, status code or
				// headers, unlike xUtils, where responseInfo.result holds the downloaded File.
				// This stub also sends no start or progress callbacks.
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>()));
			} catch (IOException | RuntimeException e) {
				file.delete();
				HttpException error = new HttpException(String.valueOf(e), e);
				mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		}, "HttpUtils-download");
		thread.setDaemon(true);
		thread.start();
	}

	private static void fetch(String url, File file) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		connection.setUseCaches(false);
		try {
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setInstanceFollowRedirects(true);
				int code = http.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " " + http.getResponseMessage());
				}
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("cannot create " + parent);
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
