/*
 * Tests the app rating flow, the analytics events and the interstitial check. The manual path is
 * menu, stars dialog, then either the feedback mail or the market page depending on the rating.
 * The automatic prompt depends on the preferences "last_time_rate_popup_shown",
 * "frame_sending_count" and "app_already_rated". A display is recognised by the single logged
 * "rate_app_dialog_displayed" event.
 */
package cards.davno.frames;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cards.davno.frames.app.ThisApp;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.base.ads.AdController;
import cards.davno.frames.ui.base.app_rate.AppRatePopup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTest {

    /**
     * One day in milliseconds, used to set how long ago the prompt last showed.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void theRateItemShowsTheStarsAndEachRatingGoesItsWay() {
        MainActivity activity = launch();
        // When opened from the menu, the stars dialog can be cancelled and hides the "not now"
        // option.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate_app));
        Dialog stars = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(stars).isCancelable());
        assertEquals(View.GONE, stars.findViewById(R.id.tvNotNowRate).getVisibility());

        // Rating with no star chosen keeps the dialog open and asks for a rating in a toast.
        stars.findViewById(R.id.btnRateApp).performClick();
        assertEquals(activity.getString(R.string.please_select_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(stars.isShowing());

        stars.findViewById(R.id.ivStar3).performClick();
        // Stars up to the chosen one are amber and those after it grey.
        assertEquals(0xFFFFC107, shownColour(stars.findViewById(R.id.ivStar3)));
        assertEquals(0xFFBDBDBD, shownColour(stars.findViewById(R.id.ivStar4)));
        // Three stars closes the dialog, marks the app as rated and opens the feedback dialog.
        stars.findViewById(R.id.btnRateApp).performClick();
        assertFalse(stars.isShowing());
        assertTrue(ThisApp.prefs().getBoolean("app_already_rated", false));
        Dialog message = ShadowDialog.getLatestDialog();
        EditText text = message.findViewById(R.id.etMsg);
        // "short" is rejected with a toast, and the longer message is accepted.
        text.setText("short");
        message.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.enter_your_message), ShadowToast.getTextOfLatestToast());
        text.setText("More autumn frames, please");
        message.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // The mail goes inside a chooser, and its subject carries the chosen rating, 3.
        assertEquals("Photo Frames (3)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Reopening from the menu shows the same stars dialog object, so the old reference still
        // works.
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        stars.findViewById(R.id.ivStar5).performClick();
        stars.findViewById(R.id.btnRateApp).performClick();
        assertEquals(Uri.parse("market://details?id=wanted.photoframes"), shadowOf(activity).getNextStartedActivity().getData());
        // With checkActivities on, an intent nothing can handle fails to start, so five stars now
        // gives the "unable to find market app" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_app);
        stars.findViewById(R.id.ivStar5).performClick();
        stars.findViewById(R.id.btnRateApp).performClick();
        assertEquals("unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePromptShowsAfterTheFirstSendThenWeeklyAfterFiveAndNeverOnceRated() {
        AppRatePopup popup = launch().getRatePopup();
        long now = System.currentTimeMillis();

        // On the first check, 0 as the last shown time with one send must show the prompt. This
        // dialog cannot be cancelled, and "not now" resets the send count to 0 and closes it.
        assertEquals(true, promptShown(popup, 0, 1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.tvNotNowRate).performClick();
        assertEquals(0, ThisApp.prefs().getInt("frame_sending_count", -1));
        assertFalse(prompt.isShowing());

        // Five sends one day after the last prompt shows nothing. Four sends after eight days
        // shows nothing. Five sends after eight days shows the prompt, but not once the app is
        // marked as rated.
        assertEquals(false, promptShown(popup, now - DAY, 5));
        assertEquals(false, promptShown(popup, now - 8 * DAY, 4));
        assertEquals(true, promptShown(popup, now - 8 * DAY, 5));
        ThisApp.prefs().edit().putBoolean("app_already_rated", true).apply();
        assertEquals(false, promptShown(popup, now - 8 * DAY, 5));
    }

    @Test
    public void analyticsEventsGoThroughFirebaseWithTheirFrameIds() {
        launch();
        // Each analytics call must log its own event name, with the frame id under
        // CURRENT_FRAME_ID or FRAME_ID.
        ThisApp.analytics().frameSwipe(3);
        ThisApp.analytics().framePickAnother(3);
        ThisApp.analytics().frameShareOnFacebook(4);
        ThisApp.analytics().frameShareInMessengerLite(4);
        ThisApp.analytics().toastMessengerNotInstalled(4);
        ThisApp.analytics().rateAppFive();

        assertEquals(Arrays.asList("frame_swipe CURRENT_FRAME_ID=3", "frame_pick_another CURRENT_FRAME_ID=3",
                "frame_publish_fb_app FRAME_ID=4", "frame_publish_messenger_lite_app FRAME_ID=4",
                "toast_msg_app_not_installed FRAME_ID=4", "rate_app_5"), events);
    }

    @Test
    public void afterStartNoInterstitialShowsWhileNoAdIsLoaded() throws Exception {
        // The singleton field is cleared by reflection, so the launch itself must create a new
        // AdController.
        Field instance = AdController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        launch();

        assertNotNull(instance.get(null));
        // Just after start no ad is loaded, so the decision must be not to show an interstitial.
        assertFalse(AdController.decideShowInterstitial(() -> {
        }));
    }

    /** Runs the automatic check with the prompt last shown at that time and that many sends. */
    private static boolean promptShown(AppRatePopup popup, long lastShown, int sends) {
        // The times and counts are written before the check. Events are cleared so only this
        // check's events are compared, and any leftover dialog is dismissed so it does not carry
        // into the next call.
        ThisApp.prefs().edit().putLong("last_time_rate_popup_shown", lastShown).putInt("frame_sending_count", sends).apply();
        events.clear();
        popup.checkAppRate();
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null) {
            latest.dismiss();
        }
        return events.equals(Collections.singletonList("rate_app_dialog_displayed"));
    }
}
