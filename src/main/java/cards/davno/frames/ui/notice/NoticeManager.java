/*
 * Posts Notice objects either as a regular notification or as a service's foreground notification,
 * and can delete a channel by id. Both posting paths build through createNotification, which on
 * Android O and later first makes sure the notice's channel is registered.
 */
package cards.davno.frames.ui.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;

public class NoticeManager {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // Only an existing channel is deleted; an unknown id is ignored.
        if (channel != null) {
            manager.deleteNotificationChannel(channelId);
        }
    }

    public static void notifyForeground(Service context, Notice notice) {
        Notification notification = createNotification(notice);
        // The notice's id doubles as the foreground notification id, so posting through notify()
        // under the same id replaces this notification.
        context.startForeground(notice.getNotificationId(), notification);
    }

    public static void notify(Notice notice) {
        Notification notification = createNotification(notice);
        NotificationManagerCompat.from(notice.context()).notify(notice.getNotificationId(), notification);
    }

    private static Notification createNotification(Notice notice) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkNotificationChannel(notice);
        }
        return notice.builder().build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void checkNotificationChannel(Notice notice) {
        NotificationManager manager = (NotificationManager)
                notice.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when no channel with this id is registered yet, so repeated
        // posts reuse the first registration and its settings.
        if (manager.getNotificationChannel(notice.getChannelId()) == null) {
            manager.createNotificationChannel(notice.channel());
        }
    }
}
