package cards.davno.frames.ui.single_frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds which app of a sharing target is installed: the full app, else its lite app.
 */
public class SharingAppUtils {

    public static String getFacebookPackage(Context context) {
        return getInstalledPackage(context, "com.facebook.katana", "com.facebook.lite");
    }

    public static String getMessengerPackage(Context context) {
        return getInstalledPackage(context, "com.facebook.orca", "com.facebook.mlite");
    }

    private static String getInstalledPackage(Context context, String... packages) {
        for (String packageName : packages) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return null;
    }
}
