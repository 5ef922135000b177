/*
 * QR code scanner: the camera is opened on resume and released on pause, and preview starts only
 * once both the camera and the preview surface exist, whichever comes last. Each preview frame
 * goes to zxing; the first successful decode stops frame delivery, plays a beep and shows the text
 * in a dialog whose OK button resumes scanning. The sound pool lives from onCreate to onDestroy.
 */
package com.synevo.haier.activity.setting;

import java.io.IOException;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvemex.activity.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.activity.BaseActivity;

/**
 * 扫一扫：相机预览，识别二维码后提示音并显示其内容
 */
@ContentView(R.layout.activity_capture)
@SuppressWarnings("deprecation")
public class SettingScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(R.id.preview_view)
	private SurfaceView preview_view;

	private Camera camera;
	/**
	 * Tracks the surface's lifetime so onResume and surfaceCreated can each start the preview only
	 * when the other resource is ready.
	 */
	private boolean hasSurface;
	private SoundPool soundPool;
	private int beepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// One stream at most; the beep is loaded once here and reused for every result.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening throws, camera stays null, onResume stops here and surfaceCreated will
			// not start a preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && sizes.size() > 0) {
			// Takes the first size the camera lists, whatever its order; onPreviewFrame reads the
			// size back from the parameters to interpret each frame.
			parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
			camera.setParameters(parameters);
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Detaching the callback before release stops frames arriving for a released camera,
			// and releasing lets other apps use the camera while this screen is paused.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 每帧预览的亮度数据交给zxing识别二维码 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame dimensions are needed to wrap the raw buffer as a luminance image.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size == null) {
			return;
		}
		try {
			// Uses the whole frame as the crop area without mirroring; only the first width times
			// height bytes, the Y plane of the preview buffer, are read as luminance.
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false)));
			String text = new QRCodeReader().decode(bitmap).getText();
			// Stops further frames so the same code is not decoded again while the dialog is open.
			camera.setPreviewCallback(null);
			showResult(text);
		} catch (ReaderException e) {
			// 本帧没有二维码
		}
	}

	private void showResult(String text) {
		// Plays at full volume on both channels, without looping, at normal rate.
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		new AlertDialog.Builder(this).setTitle(R.string.scan_text).setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-attaches this activity only if the camera is still open, since
						// onPause may have released it while the dialog was showing.
						if (camera != null) {
							camera.setPreviewCallback(SettingScanActivity.this);
						}
					}
				}).show();
	}
}
