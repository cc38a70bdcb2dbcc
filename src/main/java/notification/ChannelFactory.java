package notification;

import android.app.NotificationChannel;

/**
 * Creates a NotificationChannel (API 26 and later only).
 */
public abstract class ChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
