/*
 * Keeps the running Application in statics so that code without a context can reach preferences,
 * analytics, the context and string resources. Every accessor depends on onCreate having set these
 * statics first.
 */
package cards.davno.frames.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: gives the rest of the app its preferences, analytics, context and strings.
 */
public class ThisApp extends Application {

    private static ThisApp instance;
    private static Analytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, context() and analytics() return null and the other accessors have no
        // context to use.
        instance = this;
        analytics = new Analytics(FirebaseAnalytics.getInstance(this));
    }

    public static SharedPreferences prefs() {
        // Looks up the default preference file on each call rather than holding it.
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static Analytics analytics() {
        return analytics;
    }

    public static Context context() {
        return instance;
    }

    public static String string(@StringRes int id) {
        return instance.getString(id);
    }
}
