/*
 * Stand-in for the Appodeal ad SDK, which is not served: it has the members that the app calls,
 * and it loads no ad, so none is ever shown.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {

    public static final int INTERSTITIAL = 3;

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
