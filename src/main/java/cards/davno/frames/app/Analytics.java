/*
 * Wraps a FirebaseAnalytics instance and records named events for frame actions, sharing targets
 * and the rate-app dialog. Each method builds a fresh Bundle and puts at most one int in it, under
 * FRAME_ID or CURRENT_FRAME_ID. It then passes that Bundle to logEvent with a fixed event name. No
 * state is kept beyond the injected FirebaseAnalytics, so calls can come in any order.
 */
package cards.davno.frames.app;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * These strings are the event names Firebase records. Renaming one starts a separate event
     * series there, apart from data already logged under the old name.
     */
    private final String EVENT_FRAME_CLICK                              = "frame_click";
    private final String EVENT_FRAME_SWIPE                              = "frame_swipe";
    private final String EVENT_FRAME_SHARE                              = "frame_share";
    private final String EVENT_FRAME_DOWNLOAD                           = "frame_download";
    private final String EVENT_FRAME_SHARE_ON_FACEBOOK                  = "frame_publish_fb_app";
    private final String EVENT_FRAME_SHARE_ON_FACEBOOK_LITE             = "frame_publish_fb_lite_app";
    private final String EVENT_TOAST_FACEBOOK_NOT_INSTALLED             = "toast_fb_app_not_installed";
    private final String EVENT_FRAME_SHARE_IN_MESSENGER                 = "frame_publish_messenger_app";
    private final String EVENT_FRAME_SHARE_IN_MESSENGER_LITE            = "frame_publish_messenger_lite_app";
    private final String EVENT_TOAST_MESSENGER_NOT_INSTALLED            = "toast_msg_app_not_installed";
    private final String EVENT_FRAME_PICK_ANOTHER                       = "frame_pick_another";
    private final String EVENT_FRAME_BACK                               = "frame_back";
    private final String EVENT_RATE_APP_DIALOG_DISPLAYED                = "rate_app_dialog_displayed";
    private final String EVENT_RATE_APP_FIVE                            = "rate_app_5";
    private final String EVENT_RATE_APP_MSG_TO_DEV                      = "rate_app_message_to_devs";



    /**
     * FRAME_ID is the key for the click, share, download, sharing-target and toast events.
     * CURRENT_FRAME_ID is the key for the swipe, pick-another and back events, so reports must
     * read the key that matches each event.
     */
    private final String FRAME_ID                                       = "FRAME_ID";
    private final String CURRENT_FRAME_ID                               = "CURRENT_FRAME_ID";


    private FirebaseAnalytics firebase;

    /**
     * Package-private, so only code in cards.davno.frames.app can create an instance. The
     * FirebaseAnalytics passed in must not be null, because every method calls logEvent on it
     * without a check.
     */
    Analytics(FirebaseAnalytics firebase) {
        this.firebase = firebase;
    }

    /**
     * Example: frameClick(12) logs "frame_click" with a Bundle holding FRAME_ID=12.
     */
    public void frameClick(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_CLICK, bnd);
    }

    public void frameSwipe(int currentFrameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(CURRENT_FRAME_ID, currentFrameId);
        firebase.logEvent(EVENT_FRAME_SWIPE, bnd);
    }

    public void frameShare(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_SHARE, bnd);
    }

    public void frameDownload(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_DOWNLOAD, bnd);
    }

    public void frameShareOnFacebook(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_SHARE_ON_FACEBOOK, bnd);
    }

    public void frameShareOnFacebookLite(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_SHARE_ON_FACEBOOK_LITE, bnd);
    }

    /**
     * Records the frame id with this toast event, under the same FRAME_ID key the share events
     * use.
     */
    public void toastFacebookNotInstalled(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_TOAST_FACEBOOK_NOT_INSTALLED, bnd);
    }


    public void frameShareInMessenger(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_SHARE_IN_MESSENGER, bnd);
    }

    public void frameShareInMessengerLite(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_FRAME_SHARE_IN_MESSENGER_LITE, bnd);
    }

    public void toastMessengerNotInstalled(int frameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(FRAME_ID, frameId);
        firebase.logEvent(EVENT_TOAST_MESSENGER_NOT_INSTALLED, bnd);
    }


    public void framePickAnother(int currentFrameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(CURRENT_FRAME_ID, currentFrameId);
        firebase.logEvent(EVENT_FRAME_PICK_ANOTHER, bnd);
    }

    public void frameBack(int currentFrameId) {
        Bundle bnd = new Bundle();
        bnd.putInt(CURRENT_FRAME_ID, currentFrameId);
        firebase.logEvent(EVENT_FRAME_BACK, bnd);
    }

    /**
     * The three rate-app events send an empty Bundle, so they carry no frame id.
     */
    public void rateAppDisplayed() {
        Bundle bnd = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_DIALOG_DISPLAYED, bnd);
    }


    public void rateAppFive() {
        Bundle bnd = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_FIVE, bnd);
    }

    public void rateAppMsgToDev() {
        Bundle bnd = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_MSG_TO_DEV, bnd);
    }

}
