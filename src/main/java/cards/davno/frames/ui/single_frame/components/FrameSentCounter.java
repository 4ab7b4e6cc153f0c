/*
 * Counts frames that were sent or downloaded in the shared preference "frame_sending_count" and
 * decides when to ask the listener to check for a rating. Sending is counted when
 * requestedForSent() is followed by the screen stopping; the check then waits for the next resume.
 * Downloading is counted at once, and the check comes one second after the download dialog closes,
 * or on the next resume if the screen is no longer in front. If the "app_already_rated" preference
 * is true, the counter never observes the lifecycle and does nothing.
 */
package cards.davno.frames.ui.single_frame.components;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;

import cards.davno.frames.app.ThisApp;

public class FrameSentCounter implements LifecycleObserver {

    /**
     * True only when the constructor registered the lifecycle observer; the download methods check
     * it before touching lifecycle or prefs.
     */
    private boolean init;
    private boolean checkRateOnResume;
    private NeedCheckRateListener needCheckRateListener;
    private Lifecycle lifecycle;
    private boolean requestedForSent;
    private boolean frameDownloaded;

    public void setNeedCheckRateListener(NeedCheckRateListener needCheckRateListener) {
        this.needCheckRateListener = needCheckRateListener;
    }

    public FrameSentCounter(LifecycleOwner lifecycleOwner) {

        if (ThisApp.prefs().getBoolean("app_already_rated", false)) {
            return;
        }

        lifecycle = lifecycleOwner.getLifecycle();
        init = true;
        lifecycle.addObserver(this);
    }

    public void requestedForSent() {
        requestedForSent = true;
    }

    /**
     * A stop that follows a send request counts as one send, and the rating check is held until
     * the screen comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onScreenStop() {

        if (requestedForSent) {
            requestedForSent = false;
            sentTik();
            checkRateOnResume = true;
        }
    }

    public void frameDownloaded() {
        if (!init) {
            return;
        }

        frameDownloaded = true;
        sentTik();
    }

    /**
     * Read, add one, write back. For example, a stored 4 becomes 5, and a missing key starts from
     * 0 and becomes 1.
     */
    private void sentTik() {
        int tik = ThisApp.prefs().getInt("frame_sending_count", 0);
        ThisApp.prefs().edit().putInt("frame_sending_count", ++tik).apply();
    }

    public void onDownloadDialogClosed() {
        if (!init) {
            return;
        }

        if (frameDownloaded) {
            frameDownloaded = false;
            // The Handler uses the calling thread's looper, so this must be called on a thread
            // with a looper, such as the main thread. The one-second delay lets the screen settle
            // before its lifecycle state is checked.
            new Handler().postDelayed(() -> checkForScreenForeground(), 1000);
        }
    }

    private void checkForScreenForeground() {
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
            needCheckRate();
        } else {
            checkRateOnResume = true;
        }
    }
    
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onScreenResume() {

        // A send request that never led to a stop expires here, so a later unrelated stop does not
        // count it.
        if (requestedForSent) {
            requestedForSent = false;
        }

        if (checkRateOnResume) {
            checkRateOnResume = false;
            needCheckRate();
        }
    }

    private void needCheckRate() {
        if (needCheckRateListener != null) {
            needCheckRateListener.needCheckRate();
        }
    }

    public interface NeedCheckRateListener {
        void needCheckRate();
    }
}
