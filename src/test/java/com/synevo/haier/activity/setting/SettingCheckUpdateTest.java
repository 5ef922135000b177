package com.synevo.haier.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.application.HAIERApplication;

import healthserver.UserEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SettingCheckUpdateTest extends ServerTestBase {

	/** Without a new version: the version is shown and the update row says it is the newest. */
	@Test
	public void noNewVersion() {
		SettingCheckUpdateActivity a = Robolectric.buildActivity(SettingCheckUpdateActivity.class).setup().get();
		assertEquals("当前版本：1.0", text(a, R.id.version_textview));
		a.findViewById(R.id.update_version_layout).performClick();
		assertEquals("您的版本已经是最新的！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With a new version: the package is downloaded from the stand-in through HttpUtils and checked.
	 * The stand-in's package is a placeholder, and under Robolectric no archive can pass the signature check
	 * (its JAR verifier needs native zip code; the installed app has no signatures), so this is the failure
	 * outcome: "下载失败", the file removed, no installer.
	 */
	@Test
	public void newVersionDownloadIsCheckedAndRejected() {
		HAIERApplication app = (HAIERApplication) context;
		app.setHasNewVersionFalg(true);
		app.setApkDownloadPath(server.baseUrl() + UserEndpoints.APK_PATH);
		SettingCheckUpdateActivity a = Robolectric.buildActivity(SettingCheckUpdateActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.has_new_version_textview).isShown());
		a.findViewById(R.id.update_version_layout).performClick();
		await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "hetai.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** About and help open with their titles and close with back. */
	@Test
	public void aboutAndHelpCloseWithBack() {
		SettingAboutUSActivity about = Robolectric.buildActivity(SettingAboutUSActivity.class).setup().get();
		assertEquals("关于我们", text(about, R.id.title));
		about.findViewById(R.id.left_imageview).performClick();
		assertTrue(about.isFinishing());
		SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
		assertEquals("帮助", text(help, R.id.title));
		help.findViewById(R.id.left_imageview).performClick();
		assertTrue(help.isFinishing());
	}
}
