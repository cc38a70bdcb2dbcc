/*
 * Builds and posts notifications for four channel IDs, each with its own importance and vibration.
 * On Android O and later, buildNotification creates or refreshes the matching NotificationChannel
 * and returns a builder bound to it. On older versions it maps the same IDs to builder priority
 * and vibration instead. showNotification builds the result and posts it under the given ID.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import com.renbevan.safetykeeper.R;

import app.dialog.Logger;
import notification.ChannelFactory;

public abstract class NotificationHelper {
    public static final String TAG = "i";

    public static String ALARM_CHANNEL_ID = "NOTI_ARRIVE_ALARM"; //알람 설정
    public static String UPDATE_CHANNEL_ID = "NOTI_ARRIVE_UPDATE"; //알람 업데이트
    public static String END_CHANNEL_ID = "NOTI_ARRIVE_END"; //알람 종료
    public static String FCM_CHANNEL_ID = "NOTI_FCM"; //FCM 푸시

    public static String ADMIN_ID_KEY = "admin_id";

    // 알림 빌드 메서드
    public static Notification.Builder buildNotification(Context context, String channel, String title, String text, PendingIntent contentIntent) {
        Notification.Builder builder = null;
        // Starts at once, then runs five cycles of 2000 ms on and 200 ms off, for 0 + 5 × (2000 +
        // 200) = 11000 ms in total.
        long[] vibrate = new long[] { 0, 2000, 200, 2000, 200, 2000, 200, 2000, 200, 2000, 200};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel noti;

            // Any ID that matches none of the first three, including FCM_CHANNEL_ID, falls to the
            // general push channel with high importance.
            if(channel.equals(ALARM_CHANNEL_ID)) {
                noti = ChannelFactory.create(channel, "도착알림", NotificationManager.IMPORTANCE_HIGH);
                noti.enableVibration(true);
            } else if(channel.equals(UPDATE_CHANNEL_ID)) {
                noti = ChannelFactory.create(channel, "도착알람 갱신", NotificationManager.IMPORTANCE_LOW);
            } else if(channel.equals(END_CHANNEL_ID)) {
                noti = ChannelFactory.create(channel, "도착알람 종료", NotificationManager.IMPORTANCE_HIGH);
                noti.enableVibration(true);
                noti.setVibrationPattern(vibrate);
            } else {
                noti = ChannelFactory.create(channel, "푸시알림", NotificationManager.IMPORTANCE_HIGH);
            }

            builder = NotificationBuilders.createBuilder(context, channel);
            noti.enableLights(false);
            noti.setShowBadge(true);

            noti.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Importance and vibration take effect when the channel is first created; registering
            // an existing ID again does not change the settings already stored for it.
            getNotificationManager(context).createNotificationChannel(noti);
        } else {
            // Before O there are no channels, and an unknown ID here gets the builder's default
            // priority and no custom vibration.
            builder = new Notification.Builder(context);

            if(channel.equals(ALARM_CHANNEL_ID)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(vibrate);
            } else if(channel.equals(UPDATE_CHANNEL_ID)) {
                builder.setPriority(Notification.PRIORITY_MIN);
            } else if(channel.equals(END_CHANNEL_ID)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(vibrate);
            } else if(channel.equals(FCM_CHANNEL_ID)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
        }

        builder.setContentTitle(title);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setStyle(new Notification.BigTextStyle().bigText(text));
        builder.setContentText(text);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification when the user taps it and the content intent fires.
        builder.setAutoCancel(true);
        // On O and later the channel governs sound, vibration and importance, so these builder
        // settings mainly matter on older versions.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);

        builder.setCategory(Notification.CATEGORY_MESSAGE);
        Logger.debug(TAG, "푸시 채널:::: " + channel);

        return builder;
    }

    public static android.app.NotificationManager getNotificationManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posting again with the same noti_id replaces the earlier notification instead of adding a
     * second one.
     */
    public static void showNotification(Context context, int noti_id, String channel, String title, String text, PendingIntent contentIntent) {
        Notification.Builder builder = buildNotification(context, channel, title, text, contentIntent);

        Notification notification = builder.build();
        getNotificationManager(context).notify(noti_id, notification);
    }
}
