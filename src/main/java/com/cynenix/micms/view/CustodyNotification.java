/*
 * Wraps a Context to build a single notification and post it again with changing status text. The
 * four-argument constructor sets up the builder. On Android O and later it first registers a
 * high-importance channel and builds against that channel's id; on older versions it uses the
 * Builder constructor without a channel. updateNotification and build then reuse that stored
 * builder, and getManager caches the NotificationManager used for channel creation and posting.
 */
package com.cynenix.micms.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import com.dalvemex.activity.R;

public class CustodyNotification extends ContextWrapper {
    /**
     * The id is fixed, so every instance posts to the same channel.
     */
    private static String mChannelId = "channel_1";
    private static String mChannelName = "channel_name_1";

    private Notification.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    /**
     * The original text is kept only on O and later, so each update appends to it rather than to
     * the previous status.
     */
    private CharSequence mContentText;

    public CustodyNotification(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the builder that build and updateNotification use.
     */
    public CustodyNotification(Context context, CharSequence title, CharSequence text, PendingIntent clickIntent) {
        super(context);
        createNotification(title, text, clickIntent);
    }

    /**
     * 创建通知
     *
     * @param title
     * @param text
     * @param clickIntent
     */
    private void createNotification(CharSequence title, CharSequence text, PendingIntent clickIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel has to exist before a builder bound to its id is posted.
            createNotificationChannel();
            mContentText = text;
            mNotificationBuilder = getChannelNotification(title, text, clickIntent);
        } else {
            mNotificationBuilder = getNotification_25(title, text, clickIntent);
        }
    }

    /**
     * 创建通知channel
     */
    public void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_HIGH);
        // Vibration, lights and the launcher badge are turned off for this channel.
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(false);
        getManager().createNotificationChannel(notificationChannel);
    }


    /**
     * 获取通知管理类
     *
     * @return NotificationManager
     */
    private NotificationManager getManager() {
        // Looked up once, then reused for channel creation and every notify call.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }


    /**
     * 获取适配SDKV25以上通知消息
     *
     * @param title
     * @param text
     * @return
     */
    public Notification.Builder getChannelNotification(CharSequence title, CharSequence text, PendingIntent clickIntent) {
        // Returns the stored builder if one exists, so later calls ignore their arguments; during
        // construction it is still null and a new one is made. The new notification cancels itself
        // when tapped and hides its timestamp.
        return mNotificationBuilder == null ?
                new Notification.Builder(getApplicationContext(), mChannelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentInfo("")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(clickIntent)
                        .setShowWhen(false)
                : mNotificationBuilder;
    }

    /**
     * 获取适配SDKV25以下通知消息
     *
     * @param title
     * @param text
     * @return
     */
    public Notification.Builder getNotification_25(CharSequence title, CharSequence text, PendingIntent clickIntent) {
        // Same as the channel version but without a channel id, for versions before O; the stored
        // builder is returned if one is set.
        return mNotificationBuilder == null ?
                new Notification.Builder(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(text)
                        .setContentInfo("")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(clickIntent)
                        .setShowWhen(false)
                : mNotificationBuilder;
    }

    /**
     * 提供给外部更新通知
     *
     * @param notifyId
     * @param statusName
     */
    public void updateNotification(int notifyId, CharSequence statusName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built from the original text each time; for example, text "Monitoring" and status
            // "Connected" give "Monitoring-Connected".
            mNotificationBuilder.setContentText(mContentText + "-" + statusName);
        } else {
            // Before O the status goes into the content info field instead.
            mNotificationBuilder.setContentInfo(statusName);
        }
        //手动调用
        getManager().notify(notifyId, build());
    }

    /**
     * 构造notification
     *
     * @return notification
     */
    public Notification build() {
        // Builds a fresh Notification from the stored builder's current settings.
        return mNotificationBuilder.build();
    }
}
