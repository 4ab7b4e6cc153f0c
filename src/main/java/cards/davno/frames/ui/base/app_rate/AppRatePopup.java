/*
 * Shows a five-star rating dialog and routes the answer: five stars opens the store page, and
 * fewer opens a dialog that sends feedback by email. checkAppRate uses shared preferences to
 * decide whether to prompt, and each show records its time there. Once any rating is submitted,
 * automatic prompts stop. A separate Rate object holds the chosen star count between star clicks
 * and the submit button.
 */
package cards.davno.frames.ui.base.app_rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.databinding.ViewDialogAppRateBinding;

import java.util.Locale;

public class AppRatePopup {

    /**
     * 7 days in milliseconds: 604,800,000, which fits in an int before widening to long.
     */
    private static final long POPUP_SHOW_PERIOD = 7 * 24 * 3600 * 1000;

    private Activity activity;
    private AlertDialog dialog;
    private ViewDialogAppRateBinding binding;
    private Rate rate;

    public AppRatePopup(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    private void initDialog() {
        // The dialog and its views are built once and reused by every show.
        binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.view_dialog_app_rate, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(binding.getRoot());
        dialog = builder.create();

        rate = new Rate(activity.getResources(), binding.ivStar1, binding.ivStar2,
                binding.ivStar3, binding.ivStar4, binding.ivStar5);

        binding.ivStar1.setOnClickListener(v -> rate.switchRate(1));
        binding.ivStar2.setOnClickListener(v -> rate.switchRate(2));
        binding.ivStar3.setOnClickListener(v -> rate.switchRate(3));
        binding.ivStar4.setOnClickListener(v -> rate.switchRate(4));
        binding.ivStar5.setOnClickListener(v -> rate.switchRate(5));

        // Reads the star count when submit is tapped, not when the listener is set.
        binding.btnRateApp.setOnClickListener(v -> handleStarRating(rate.getRate(), dialog));

        binding.tvNotNowRate.setOnClickListener(v -> notNow());
    }

    /**
     * Zeroing the send count makes checkAppRate wait until it reaches 5 again, on top of the week
     * that show() started.
     */
    private void notNow() {
        ThisApp.prefs().edit().putInt("frame_sending_count", 0).apply();
        dialog.dismiss();
    }

    /**
     * Example: no stored time and a count of 1 prompts at once; shown 3 days ago returns; shown 8
     * days ago with count 4 returns; with count 5 it prompts.
     */
    public void checkAppRate() {

        if (ThisApp.prefs().getBoolean("app_already_rated", false)) {
            return;
        }

        long time_rate_shown = ThisApp.prefs().getLong("last_time_rate_popup_shown", 0);
        int sendingCount = ThisApp.prefs().getInt("frame_sending_count", 0);

        // With no stored time and any other count, the elapsed time from 0 exceeds the period, so
        // the later checks decide.
        if (time_rate_shown == 0 && sendingCount == 1) {
            show(true);
            return;
        }

        if (System.currentTimeMillis() - time_rate_shown < POPUP_SHOW_PERIOD) {
            return;
        }

        if (sendingCount < 5) {
            return;
        }

        show(true);

    }

    public void show() {
        show(false);
    }

    /**
     * Mandatory shows "not now" and blocks cancelling, so the user must rate or tap it; the
     * optional form hides it and allows dismissal. Both record the time, which also delays the
     * next automatic prompt.
     */
    public void show(boolean mandatory) {
        ThisApp.analytics().rateAppDisplayed();

        ThisApp.prefs().edit().putLong("last_time_rate_popup_shown", System.currentTimeMillis()).apply();

        if (mandatory) {
            binding.tvNotNowRate.setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
        } else {
            binding.tvNotNowRate.setVisibility(View.GONE);
            dialog.setCancelable(true);
        }

        // Clears any stars left from a previous showing.
        rate.switchRate(0);
        dialog.show();
    }

    /**
     * A count of 0 keeps the dialog open with a hint. Any other count marks the app as rated
     * before branching, so ratings of 1 to 4 also stop automatic prompts.
     */
    private void handleStarRating(int rate, AlertDialog dialog) {
        if (rate == 0) {
            Toast.makeText(activity, R.string.please_select_rating, Toast.LENGTH_SHORT).show();
        } else {
            ThisApp.prefs().edit().putBoolean("app_already_rated", true).apply();
            dialog.dismiss();
            if (rate == 5) {
                openGooglePlayRate();
            } else {
                showMessageToDevelopersDialog(rate);
            }
        }
    }

    private void openGooglePlayRate() {
        ThisApp.analytics().rateAppFive();
        // The market scheme is handled by an installed store app; without one the catch shows a
        // toast.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chosen rating is captured by the send listener and ends up in the email subject.
     */
    private void showMessageToDevelopersDialog(int rate) {
        ThisApp.analytics().rateAppMsgToDev();

        View content = activity.getLayoutInflater().inflate(R.layout.view_dialog_msg_to_developers, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(content);

        AlertDialog alertDialog = alertDialogBuilder.create();

        EditText etMsg = content.findViewById(R.id.etMsg);

        content.findViewById(R.id.btnCancel).setOnClickListener(v -> alertDialog.dismiss());
        content.findViewById(R.id.btnSend).setOnClickListener(v -> {
            String msg = etMsg.getText().toString();
            handleUserMsg(rate, msg, alertDialog);
        });

        alertDialog.show();
    }

    private void handleUserMsg(int rate, String userMessage, AlertDialog dialog) {
        // Requires more than 5 characters, counting spaces, so "hello" is rejected and the dialog
        // stays open.
        if (userMessage.length() <= 5) {
            Toast.makeText(activity, R.string.enter_your_message, Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getMessageSubject(rate));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_TEXT, userMessage);
            try {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_mail)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.no_installed_email_clients, Toast.LENGTH_SHORT).show();
            }
            // Dismissed whether or not a mail app was found.
            dialog.dismiss();
        }
    }

    /**
     * For a rating of 3 the subject is the app name followed by " (3)".
     */
    private String getMessageSubject(int rate) {
        String postfix = String.format(Locale.getDefault(), " (%d)", rate);
        return activity.getString(R.string.app_name) + postfix;
    }
}
