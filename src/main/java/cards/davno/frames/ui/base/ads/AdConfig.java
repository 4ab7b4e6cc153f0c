package cards.davno.frames.ui.base.ads;

/**
 * Declares an ad on/off flag and the Appodeal id string.
 */
public interface AdConfig {

    boolean isAdEnabled();
    String getAppodealId();

}
