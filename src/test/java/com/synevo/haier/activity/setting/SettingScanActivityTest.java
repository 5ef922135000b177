/*
 * Feeds synthetic preview frames to the scan screen through the shadow camera. A blank frame must
 * produce no dialog. A frame holding a QR code must produce an alert with the decoded text and
 * play the beep. The camera and sound pool are read from the activity's private fields "camera"
 * and "soundPool" by reflection, so renaming those fields breaks this test.
 */
package com.synevo.haier.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.hardware.Camera;
import android.media.SoundPool;

import com.dalvemex.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingScanActivityTest {

	/** A camera frame holding a QR code is decoded; its text is shown with the beep. */
	@Test
	public void qrCodeInFrameIsShown() throws Exception {
		SettingScanActivity activity = Robolectric.buildActivity(SettingScanActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		// The preview is set to 240 by 240. Each frame uses the YUV 4:2:0 size size*size*3/2 =
		// 86400 bytes: 57600 luminance bytes followed by 28800 chroma bytes.
		int size = 240;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);

		shadowOf(camera).invokePreviewCallback(new byte[size * size * 3 / 2]); // an empty frame: nothing
		assertEquals(null, ShadowAlertDialog.getLatestDialog());

		// Encoding at the preview size lets each matrix cell map to exactly one frame pixel in the
		// loop below.
		BitMatrix code = new QRCodeWriter().encode("HEART-PLAN-0017", BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Only the luminance plane is filled: set modules become 0 (dark) and the rest 255
				// (light). The chroma bytes stay zero. The cast stores 255 as the signed byte -1,
				// which reads back as 255 when treated as unsigned.
				frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("HEART-PLAN-0017", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The beep is checked through the activity's own SoundPool, so the test needs that same
		// instance.
		SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.beep));
	}
}
