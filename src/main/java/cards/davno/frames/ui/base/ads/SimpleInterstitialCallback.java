/*
 * Forwards Appodeal interstitial events to optional runnables. Shown and closed events run their
 * runnable if one is set, and every other event is ignored. A runnable stays set after running, so
 * it runs again on later events until replaced.
 */
package cards.davno.frames.ui.base.ads;

import com.appodeal.ads.InterstitialCallbacks;

class SimpleInterstitialCallback implements InterstitialCallbacks {

    private Runnable onShown = null;
    private Runnable onClosed = null;

    void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    /**
     * AdController sets this just before each show.
     */
    void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    @Override
    public void onInterstitialShown() {
        if (onShown != null) {
            onShown.run();
        }
    }

    @Override
    public void onInterstitialClosed() {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    @Override
    public void onInterstitialClicked() {
    }


    @Override
    public void onInterstitialLoaded(boolean isPrecache) {
    }

    @Override
    public void onInterstitialFailedToLoad() {
    }

    @Override
    public void onInterstitialShowFailed() {
    }

    @Override
    public void onInterstitialExpired() {
    }

}
