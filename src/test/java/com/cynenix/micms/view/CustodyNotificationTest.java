package com.cynenix.micms.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalvemex.activity.R;

@RunWith(RobolectricTestRunner.class)
public class CustodyNotificationTest {

	/** The notification carries title and text on its channel with the app's icon; each update posts "text-status". */
	@Test
	public void postsAndUpdatesItsNotification() {
		Context context = RuntimeEnvironment.getApplication();
		PendingIntent click = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		CustodyNotification custody = new CustodyNotification(context, "心脏监护", "记录中", click);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		custody.updateNotification(7, "已连接");
		Notification posted = shadowOf(manager).getNotification(7);
		assertEquals("心脏监护", shadowOf(posted).getContentTitle());
		assertEquals("记录中-已连接", shadowOf(posted).getContentText());
		assertEquals("channel_1", posted.getChannelId());
		assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
		assertEquals(click, posted.contentIntent);

		custody.updateNotification(7, "已断开");
		assertEquals("记录中-已断开", shadowOf(shadowOf(manager).getNotification(7)).getContentText());
		assertEquals(1, shadowOf(manager).size());
	}
}
