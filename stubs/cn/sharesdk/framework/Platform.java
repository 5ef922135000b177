// Stand-in for ShareSDK's Platform (not served by any registry): no WeChat client is here, so a share reports WechatClientNotExistException.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Answers on a worker thread, as the SDK does, with the error of a missing WeChat client. */
	public void share(ShareParams params) {
		if (listener != null) {
			new Thread(() -> listener.onError(this, ACTION_SHARE, new WechatClientNotExistException())).start();
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}
