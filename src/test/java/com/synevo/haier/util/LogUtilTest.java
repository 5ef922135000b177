/*
 * Checks that LogUtil.e writes a long message in 2000-character pieces under numbered tags, and
 * writes the remainder under the plain tag.
 */
package com.synevo.haier.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

	private static String text(char c, int n) {
		return String.valueOf(c).repeat(n);
	}

	/** Pieces of 2000 under tag0, tag1, …; the rest under the tag itself. */
	@Test
	public void longTextIsLoggedInPieces() {
		// 4500 characters split into pieces of 2000 under T0 and T1, and the last 500 go under T.
		LogUtil.e("T", text('a', 2000) + text('b', 2000) + text('c', 500));
		assertEquals(text('a', 2000), ShadowLog.getLogsForTag("T0").get(0).msg);
		assertEquals(text('b', 2000), ShadowLog.getLogsForTag("T1").get(0).msg);
		assertEquals(text('c', 500), ShadowLog.getLogsForTag("T").get(0).msg);
		// Exactly 2000 characters is a single entry under U, with no numbered tag.
		LogUtil.e("U", text('d', 2000));
		List<ShadowLog.LogItem> u = ShadowLog.getLogsForTag("U");
		assertEquals(1, u.size());
		assertEquals(2000, u.get(0).msg.length());
		assertEquals(0, ShadowLog.getLogsForTag("U0").size());
	}
}
