/*
 * Shares a screenshot of this screen to the WechatMoments platform through ShareSDK and reports
 * the outcome in a Toast. onCreate initialises the SDK and its Wechat settings. The first time the
 * window gains focus, it captures the decor view without the status bar, builds image share
 * parameters and starts the share with this activity as listener. The SDK callbacks pack an
 * outcome code and the platform or error into a Message, and handleMessage turns codes 1 and 3
 * into the Toast text.
 */
package com.synevo.haier.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import java.util.HashMap;

public class TestActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * Set on the first focus gain, so later focus gains, such as coming back from the share
	 * screen, do not start another share.
	 */
	private boolean hasShared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ShareSDK.initSDK(this);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo("Wechat", hashMap);
		ShareSDK.setPlatformDevInfo("WechatMoments", hashMap);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 仅仅执行一次
		if (hasShared == false) {
			// The capture reads the drawn decor view, so it waits for window focus instead of
			// running in onCreate.
			hasShared = true;
			// 指定分享平台对应的ID
			Platform plat = ShareSDK.getPlatform("WechatMoments");

			// 指定分享内容
			Bitmap screenShot = TestActivity.takeScreenShot(this);
			Platform.ShareParams shareParams = getShareParams(screenShot);

			plat.setPlatformActionListener(this);

			plat.share(shareParams);
		}
	}

	@Override
	public void onClick(View v) {

	}

	private Platform.ShareParams getShareParams(Bitmap screenShot) {
		Platform.ShareParams shareParams = new Platform.ShareParams();

		shareParams.setTitle("xxxxx"); // 标题
		shareParams.setText("xxxx");

		shareParams.setShareType(Platform.SHARE_TEXT); // 纯文本分享

		// This second call replaces SHARE_TEXT, so the share goes out as an image built from the
		// bitmap set below.
		shareParams.setShareType(Platform.SHARE_IMAGE);// 纯图片分享

		shareParams.setImageData(screenShot);

		return shareParams;
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		// Code 1 marks success; arg2 carries the platform action and obj the platform for
		// handleMessage to name.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = i;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = i;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		throwable.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = i;
		// Errors carry the Throwable instead of a Platform, which is why handleMessage casts obj
		// only for codes 1 and 3.
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}


	@Override
	public boolean handleMessage(Message msg) {
		String text = "";

		switch (msg.arg1) {
		case 1: // 成功
		{
			text = ((Platform) msg.obj).getName() + " completed at ";
		}
			break;

		case 3: // 取消
		{
			text = ((Platform) msg.obj).getName() + " canceled at ";
		}
			break;
		}

		Toast.makeText(this, text, Toast.LENGTH_LONG).show();

		return false;
	}

	/** 截屏 **/
	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// 转化为bitamp
		Bitmap screenBitmap = view.getDrawingCache();

		// 获取状态栏的高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the status bar height and the crop starts there, so on a 1080x1920 display
		// with top 72 the result is 1080 wide and 1848 high.
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);
		Bitmap croppedBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight,
				activity.getWindowManager().getDefaultDisplay().getWidth(),
				(activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight));

		// croppedBitmap为图片
		view.destroyDrawingCache();
		return croppedBitmap;
	}
}
