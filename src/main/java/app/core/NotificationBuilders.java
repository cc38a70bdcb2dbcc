package app.core;

import android.app.Notification;
import android.content.Context;

/**
 * Creates a Notification.Builder bound to the given channel.
 */
public abstract class NotificationBuilders {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
