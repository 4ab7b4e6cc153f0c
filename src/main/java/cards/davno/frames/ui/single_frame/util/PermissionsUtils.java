package cards.davno.frames.ui.single_frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class PermissionsUtils {

    /**
     * Returns the permissions of the given ones that are not granted.
     */
    public static List<String> checkPermissions(Context context, String... permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }

    /**
     * Tells the listener the answer to a request: all granted, or which were denied. An
     * interrupted request comes with no results and grants nothing.
     */
    public static void checkRequest(String[] permissions, int[] grantResults, CheckRequestListener listener) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.permissionsGranted();
        } else {
            listener.permissionsNotGranted(denied);
        }
    }

    public interface CheckRequestListener {

        void permissionsGranted();

        void permissionsNotGranted(List<String> deniedPermissions);
    }
}
