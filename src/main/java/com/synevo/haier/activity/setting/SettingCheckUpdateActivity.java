/*
 * Shows the installed app version and, when the application object's new-version flag is set,
 * downloads a newer APK and hands it to the system installer. A tap on the version row reads that
 * flag; if it is set, downloadAPK fetches the file from the application-held download path under a
 * modal progress dialog. installAPK runs only after isSignedLikeThisApp confirms the same package
 * name and an identical signer set. checkIsUpdate posts the current version, and on one particular
 * status it sets the shared flag and, one second later, has the handler reveal the new-version
 * label. onResume reveals that label too whenever the flag is already set.
 */
package com.synevo.haier.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.bean.UpdateAPKBean;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@ContentView(R.layout.setting_check_update_layout)
public class SettingCheckUpdateActivity extends SettingBaseSecondActivity {
	
	@ViewInject(R.id.update_version_layout) 
	private LinearLayout update_version_layout;
	@ViewInject(R.id.version_textview) 
	private TextView version_textview;
	@ViewInject(R.id.has_new_version_textview) 
	private TextView has_new_version_textview;
	
	private Activity activity;
	private AlertDialog dialog;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.check_update);
		// getVersionName falls back to a single space if the package lookup fails, so the
		// formatted string still renders, just without a number.
		version_textview.setText(getResources().getString(R.string.version, getVersionName()));
	}
	
	@OnClick({R.id.update_version_layout})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_version_layout:
			// The flag lives on the application object, so it outlives this screen; when it is
			// false the user gets an "already latest" toast and no network call is made.
			if(!((HAIERApplication)getApplication()).isHasNewVersionFalg()) {
				Utils.toast(this, "您的版本已经是最新的！");
				return;
			}
			// The download URL is also read from the application object rather than from a
			// response handled here.
			downloadAPK(((HAIERApplication)getApplication()).getApkDownloadPath());
			break;
		}
	}
	
	
	/**
	 * 请求检测是否有新版本更新
	 */
	private void checkIsUpdate() {
		String url = "https://203.0.113.10:8010/api/version";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The server receives the current version name under the "CurrentVersion" key.
		requestParams.put("CurrentVersion", getVersionName() );
		HttpClient.post(SettingCheckUpdateActivity.this, url, requestParams, new HttpCallback() {
			
			@Override
			public void onSuccess(HttpResult httpResult) {
				// Only status "103" is acted on; every other status, and onError below, leaves the
				// flag and the label unchanged.
				if("103".equals(httpResult.getStatus())) {
					((HAIERApplication)getApplication()).setHasNewVersionFalg(true);
					UpdateAPKBean updateAPKBean = null;
					Gson gson = new Gson();
					// The untyped results are serialized back to JSON so that Gson can rebuild
					// them as an UpdateAPKBean.
					updateAPKBean = gson.fromJson(gson.toJson(httpResult.getResults()), new TypeToken<UpdateAPKBean>() {
			        }.getType());
					updateAPKBean.getApkUrl();
					Message msg = new Message();
					msg.what = 200;
					// What 200 reaches the handler after 1000 ms, and the handler makes the
					// new-version label visible.
					handler.sendMessageDelayed(msg, 1000);
				}
			}
			
			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which for an
	 * activity field is the main thread, so handleMessage may update views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: 
				checkIsUpdate();
				break;
			case 200: 
				has_new_version_textview.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-showing the label here covers a flag that was set while this screen was not in front.
		if(((HAIERApplication)getApplication()).isHasNewVersionFalg()) {
			has_new_version_textview.setVisibility(View.VISIBLE);
		}
	}
	
	private String getVersionName() { 
		String versionName = " ";
    	// 获取packagemanager的实例
    	try { 
    		PackageManager packageManager = getPackageManager(); 
    		// Flag 0 asks for basic package info only; the lookup of this app's own package is
    		// wrapped so any exception leaves the default value.
    		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0); 
    		versionName = packInfo.versionName;
    	} catch (Exception e) { 
    		e.printStackTrace();
    	} 
		return versionName;
	}
	
	private void newVersionDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow(); 
		window.setContentView(R.layout.new_version_dialog);
		//去掉padding  
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		
		TextView message_textview = (TextView)window.findViewById(R.id.message);
		
		Button ok_button = (Button)window.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		Button cancel_button = (Button)window.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				downloadAPK(((HAIERApplication)getApplication()).getApkDownloadPath());
			}
		});
	}

	private void downloadAPK(String url) {
		String title = getResources().getString(R.string.update) ;
		// The dialog cannot be cancelled, so the screen stays blocked until onSuccess or onFailure
		// cancels it.
		progressDialog = ProgressDialog.show(this, title, getResources().getString(R.string.update_ing));
		progressDialog.setCancelable(false);
		// The file always goes to the same name in the root of external storage, so an earlier
		// copy is deleted first and the downloader starts from an empty path.
		final String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hetai.apk";
		File f = new File(apkPath);
		if(f.exists()) {
			f.delete();
		}
		HttpUtils http = new HttpUtils();
		// An expiry of 0 keeps xUtils from answering the download from its HTTP cache.
		http.configDefaultHttpCacheExpiry(0);
		http.download(url, apkPath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				progressDialog.cancel();
				// A file that fails the signature check is deleted and reported with the same
				// failure toast as a network error, so it is never installed.
				if(!isSignedLikeThisApp(apkPath)) {
					new File(apkPath).delete();
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_SHORT).show();
				installAPK(apkPath);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Returns true only when the archive at apkPath declares this app's package name and is signed
	 * by exactly the same set of signatures as the installed app. It returns false when the
	 * archive cannot be parsed (null info), when either signature array is null or empty, and on
	 * any exception.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			if(!getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// Comparing as sets ignores order and duplicates: archive {A, B} against installed {B,
			// A} passes, while {A} against {A, B} fails.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void installAPK(String apkPath) {
		try {
			File file = new File(apkPath);
			Uri uri = Uri.fromFile(file);
			// ACTION_VIEW with the package-archive MIME type routes the file to the system
			// installer; NEW_TASK lets it start as its own task.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
