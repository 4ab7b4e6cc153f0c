/*
 * Decides whether to show an Appodeal interstitial through one static controller that each init
 * call replaces. When ads are on, the constructor registers its callback and initializes Appodeal
 * with the given activity. decideShowInterstitial checks, in order, that a controller exists, ads
 * are on, the activity is alive, a random roll passes and an interstitial is loaded. Only then
 * does it store the close callback and show the ad.
 */
package cards.davno.frames.ui.base.ads;

import android.app.Activity;

import cards.davno.frames.app.Configs;

import com.appodeal.ads.Appodeal;

import java.lang.ref.WeakReference;
import java.util.Random;

public class AdController {

    private static AdController instance;

    private final Configs configs;

    private final Random random = new Random();

    /**
     * Weak, so the controller does not keep a destroyed activity alive. It is null when ads were
     * off at construction, which isAdDisabled guards before any use.
     */
    private WeakReference<Activity> activityReference;

    private SimpleInterstitialCallback interstitialCallback = new SimpleInterstitialCallback();


    public static void init(Configs configs, Activity firstActivity) {
        instance = new AdController(configs, firstActivity);
    }

    private AdController(Configs configs, Activity firstActivity) {
        this.configs = configs;

        if (isAdDisabled()) {
            return;
        }

        Appodeal.setInterstitialCallbacks(interstitialCallback);
        Appodeal.disableNetwork(firstActivity, "vungle");

        setActivity(firstActivity);
    }

    private boolean isAdDisabled() {
        return !configs.isAdEnabled();
    }

    private void setActivity(Activity activity) {
        // Appodeal is initialized again only when a different activity arrives.
        if (activityReference == null || activityReference.get() != activity) {
            activityReference = new WeakReference<>(activity);
            initializeAppodeal(activity);
        }
    }

    private void initializeAppodeal(Activity activity) {
        Appodeal.initialize(
            activity,
            configs.getAppodealId(),
            Appodeal.INTERSTITIAL,
            false
        );
    }

    public static boolean decideShowInterstitial(Runnable onClosed) {
        if (instance == null) {
            return false;
        }
        return instance.innerDecideShowInterstitial(onClosed);
    }

    private boolean innerDecideShowInterstitial(Runnable onClosed) {
        if (isAdDisabled()) {
            return false;
        }

        Activity activity = activityReference.get();
        if (activity == null) {
            return false;
        }

        if (estimateAdProbability() && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            // Set before show, so the runnable is in place when the close event fires.
            interstitialCallback.setOnClosed(onClosed);
            return Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
        return false;
    }

    private boolean estimateAdProbability() {
        // nextInt(100) yields 0 to 99, and 71 of those values are at most 70, so the ad is
        // attempted about 71% of the time.
        return random.nextInt(100) <= 70;
    }
}
