/*
 * Holds what NoticeManager needs to post one notification: its id, context, channel id, an
 * optional channel object and a NotificationCompat.Builder preset with icon and title. Callers add
 * further content through builder() before posting.
 */
package cards.davno.frames.ui.notice;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import org.jetbrains.annotations.NotNull;

public class Notice {

    private final int notificationId;

    private String channelId;
    private final NotificationCompat.Builder builder;
    private Context context;
    private NotificationChannel channel;

    /**
     * Usable at any API level: only the channel id is kept, and channel() returns null.
     */
    public Notice(int notificationId, @NotNull Context context, @NotNull String channelId, int icon, String title) {
        this.notificationId = notificationId;

        this.context = context;
        this.channelId = channelId;
        this.builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title);
    }

    /**
     * Android O and later: the channel object is kept so NoticeManager can register it if its id
     * is not yet known.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notice(int notificationId, @NotNull Context context, NotificationChannel channel, int icon, String title) {
        this.notificationId = notificationId;

        this.context = context;
        this.channelId = channel.getId();
        this.builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title);
        this.channel = channel;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public NotificationCompat.Builder builder() {
        return builder;
    }

    public Context context() {
        return context;
    }

    public NotificationChannel channel() {
        return channel;
    }
}
