/*
 * Opens the history sports log directly and checks its title and that the back icon finishes it.
 */
package com.synevo.haier.activity.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class HistorySportsLogActivityTest extends ServerTestBase {

	/** Opened directly, the title bar shows and back closes. */
	@Test
	public void titleBarAndBack() {
		// Built without intent extras, the title bar and back icon must still work.
		HistorySportsLogActivity activity = Robolectric.buildActivity(HistorySportsLogActivity.class).setup().get();
		assertEquals("运动日志", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		activity.findViewById(R.id.left_imageview).performClick();
		assertTrue(activity.isFinishing());
	}
}
