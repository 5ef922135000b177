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

	/** What to share; with no client to share to, nothing of it is kept. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setShareType(int shareType) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}
}
