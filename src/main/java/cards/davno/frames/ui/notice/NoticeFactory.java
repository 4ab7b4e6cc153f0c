/*
 * Builds ready-to-post Notice objects for saved frames. Each call takes a fresh id from shared
 * preferences, uses the high-importance channel on Android O and later or high priority with
 * default sound, vibration and lights before it, and attaches a tap action that opens the saved
 * file as an image.
 */
package cards.davno.frames.ui.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;

public class NoticeFactory {

    private static final String KEY_LAST_NOTIFY_ID = "last_notify_id";
    private static final String importantChannelId = "important_channel_id";
    private static final String importantChannelName = "Important notifications";

    private static int getNextId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored counter starts at 1, so the first id handed out is 2, then 3, and so on; each
        // call persists the new value with apply().
        int id = preferences.getInt(KEY_LAST_NOTIFY_ID, 1) + 1;
        preferences.edit().putInt(KEY_LAST_NOTIFY_ID, id).apply();
        return id;
    }

    public static Notice createFrameSavedNotice(Context context, String path) {
        String title = context.getString(R.string.app_name);
        String text = context.getString(R.string.frame_saved, path);

        return createImportantNotice(
                getNextId(context),
                R.drawable.notify_ic_frame_saved,
                title,
                text,
                path
        );
    }

    private static Notice createImportantNotice(int id, @DrawableRes int icon, String title, String content, String filePath ) {
        Notice notice;

        // From O on, importance comes from the channel; before O, defaults and priority must be
        // set on the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notice = new Notice(id, ThisApp.context(), createImportantChannel(), icon, title);
        } else {
            notice = new Notice(id, ThisApp.context(), importantChannelId, icon, title);
            notice.builder().setDefaults(Notification.DEFAULT_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notice.builder().setPriority(Notification.PRIORITY_HIGH);
            }
        }

        notice.builder().setContentText(content);
        notice.builder().setContentIntent(createContentIntent(filePath));

        return notice;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel createImportantChannel() {
        return new NotificationChannel(
                importantChannelId,
                importantChannelName,
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    private static PendingIntent createContentIntent(String filePath) {
        // Resets the VM policy so that a file:// URI can be passed in the intent
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
        // Lets the viewer that opens the intent read the file behind the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Request code 0 with FLAG_UPDATE_CURRENT: a PendingIntent matching an earlier one for the
        // same path is reused with its extras replaced instead of a new one being made.
        return PendingIntent.getActivity(ThisApp.context(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
