/*
 * Gives the ad setup one shared instance that always reports ads as enabled.
 */
package cards.davno.frames.app;

import cards.davno.frames.R;
import cards.davno.frames.ui.base.ads.AdConfig;

/**
 * The app's ad settings.
 */
public class Configs implements AdConfig {

    private static final Configs instance = new Configs();

    public static Configs get() {
        return instance;
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    @Override
    public String getAppodealId() {
        // Reads the string through ThisApp, so it works only after ThisApp.onCreate has run.
        return ThisApp.string(R.string.appodeal_app_id);
    }
}
