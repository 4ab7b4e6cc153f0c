/*
 * Robolectric tests for the single-frame page's share and download buttons. They check the intents
 * started, the files written, toasts, dialogs, notifications, logged events and the send counter
 * in preferences. Most tests start from pageWithPhoto, which caches the first frame's image, opens
 * that frame, places a photo and stores the page's activity in the activity field. The
 * shadowOf(activity) assertions and install read that field, so they must come after
 * pageWithPhoto. The download tests walk through the save dialog in order: the path row, the
 * picker result, Save, then Open.
 */
package cards.davno.frames;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import cards.davno.frames.app.ThisApp;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.base.custom_view.CustomFloatingActionMenu;
import cards.davno.frames.ui.main.CustomViewPager;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;

import com.alexvasilkov.gestures.GestureController;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    /**
     * Set only by pageWithPhoto, so the test that launches MainActivity itself uses its own local
     * activity instead.
     */
    private Activity activity;

    @Test
    public void shareSendsTheComposedPictureNamedAfterTheFrameAsThePhotoIsPlaced() throws Exception {
        View page = pageWithPhoto();

        page.findViewById(R.id.fabShare).performClick();

        // getNextStartedActivity removes the oldest recorded intent, or gives null when none is
        // left, so each share click queues one intent to pop.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared file is named after the cached frame "autumn" and is handed out as a content
        // URI rather than a file path.
        assertEquals(Uri.parse("content://wanted.photoframes/files/autumn.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first frame, opened at position 0, is logged with id 1.
        assertTrue(events.contains("frame_share FRAME_ID=1"));
        File shared = new File(activity.getFilesDir(), "autumn.jpg");
        // A height of 90 matches the 60 by 90 frame image that pageWithPhoto writes, so the
        // picture takes the frame's size.
        assertEquals(90, BitmapFactory.decodeFile(shared.getPath()).getHeight());
        // Every share overwrites the same autumn.jpg, so its bytes are kept to compare with the
        // next share.
        byte[] first = Files.readAllBytes(shared.toPath());

        GestureController photo = ((GestureImageView) page.findViewById(R.id.ivPhoto)).getController();
        // zoomBy(2, 0, 0) doubles the photo's zoom about the top-left corner, and updateState
        // applies the changed state to the view, so the next share must draw a different picture.
        photo.getState().zoomBy(2, 0, 0);
        photo.updateState();
        page.findViewById(R.id.fabShare).performClick();
        byte[] zoomed = Files.readAllBytes(shared.toPath());
        assertFalse(Arrays.equals(first, zoomed));
        shadowOf(activity).getNextStartedActivity();
        // A new photo colour must change the file again, so each share composes the picture afresh
        // instead of reusing the file.
        placePhoto(page, 0xFF3949AB);
        page.findViewById(R.id.fabShare).performClick();
        assertFalse(Arrays.equals(zoomed, Files.readAllBytes(shared.toPath())));
    }

    @Test
    public void withNoFrameChosenSharingDoesNothing() throws Exception {
        MainActivity main = launch();
        ((CustomViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        View page = fragment(main, SingleFrameFragment.class).getView();
        placePhoto(page, 0xFF00897B);

        page.findViewById(R.id.fabShare).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookAndMessengerTakeThePictureThroughTheirAppOrLiteApp() throws Exception {
        View page = pageWithPhoto();
        CustomFloatingActionMenu menu = page.findViewById(R.id.floatingMenu);
        menu.open(false);
        waitUntil(menu::isOpened);
        // performClick calls a view's listener even when the view is GONE, so the two hidden
        // buttons below can still be clicked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fabShare).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fabFacebookShare).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fabMessengerShare).getVisibility());
        // With checkActivities on, starting an intent that no registered activity resolves throws,
        // as on a device, instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        page.findViewById(R.id.fabFacebookShare).performClick();
        // Neither Facebook package is installed yet, so the app shows the install toast.
        assertEquals(activity.getString(R.string.please_install_facebook), ShadowToast.getTextOfLatestToast());
        // With only the lite package installed, the Facebook button must send to it.
        install("com.facebook.lite");
        page.findViewById(R.id.fabFacebookShare).performClick();
        assertEquals("com.facebook.lite", shadowOf(activity).getNextStartedActivity().getPackage());
        install("com.facebook.orca");
        page.findViewById(R.id.fabMessengerShare).performClick();
        assertEquals("com.facebook.orca", shadowOf(activity).getNextStartedActivity().getPackage());

        // containsAll checks the three events but not their order.
        assertTrue(events.containsAll(Arrays.asList("toast_fb_app_not_installed FRAME_ID=1",
                "frame_publish_fb_lite_app FRAME_ID=1", "frame_publish_messenger_app FRAME_ID=1")));
    }

    @Test
    public void downloadSavesIntoThePickedFolderNotifiesAndOpens() throws Exception {
        View page = pageWithPhoto();
        // The permission is granted before the click, so Save below goes ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.fabDownload).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView folderPath = dialog.findViewById(R.id.tvBitmapPath);
        // The dialog starts on the root of external storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), folderPath.getText().toString());
        assertTrue(events.contains("frame_download FRAME_ID=1"));

        File folder = temp.newFolder();
        dialog.findViewById(R.id.layBitmapPath).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's answer is a content URI from the app's file provider, and the path field
        // must then show the folder's canonical path.
        Uri picked = FileProvider.getUriForFile(activity, "wanted.photoframes.provider", folder);
        // receiveResult hands the picker's result to the activity as if the picker had returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(folder.getCanonicalPath(), folderPath.getText().toString());

        dialog.findViewById(R.id.btnSave).performClick();
        // Saving finishes later; the open-image row turning visible marks its end.
        waitUntil(() -> dialog.findViewById(R.id.layOpenImage).getVisibility() == View.VISIBLE);
        File saved = new File(folder, "autumn.jpg");
        assertTrue(saved.exists());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must open the saved file through a file URI.
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Uri.fromFile(saved.getCanonicalFile()), shadowOf(notice.contentIntent).getSavedIntent().getData());

        dialog.findViewById(R.id.tvOpen).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved.getCanonicalFile()), open.getData());
    }

    @Test
    public void aFolderPickedWhileThePageWasRecreatedIsDropped() throws Exception {
        View page = pageWithPhoto();
        page.findViewById(R.id.fabDownload).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.layBitmapPath).performClick();
        // The request code is kept so the result can go to a new instance of the activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();

        // recreate replaces the activity, so the page and dialog that asked for a folder no longer
        // exist.
        MainActivity recreated = controller.recreate().get();
        // The result carries no data; the test passes if the recreated activity stays on page 1
        // without throwing.
        shadowOf(recreated).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent());

        assertEquals(1, ((CustomViewPager) recreated.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void downloadWithoutPermissionOrIntoAMissingFolderSaysSo() throws Exception {
        View page = pageWithPhoto();
        page.findViewById(R.id.fabDownload).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        dialog.findViewById(R.id.btnSave).performClick();
        // Save without the permission makes the app ask for it, and the next line answers with a
        // denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.need_permissions_for_save), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((TextView) dialog.findViewById(R.id.tvBitmapPath)).setText(new File(temp.getRoot(), "missing").getPath());
        dialog.findViewById(R.id.btnSave).performClick();
        String error = activity.getString(R.string.error_pattern, activity.getString(R.string.postcard_saving_error));
        // The error toast comes only after the save attempt ends, so it is polled for.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the dialog is still on its content rather than on the open-image row.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layContent).getVisibility());
    }

    @Test
    public void sendsAndDownloadsAreCountedAndTheRateIsAskedBackInFront() throws Exception {
        View page = pageWithPhoto();
        page.findViewById(R.id.fabShare).performClick();
        // The counter is read after stop, so one share must already have counted once by then.
        controller.pause().stop();
        assertEquals(1, ThisApp.prefs().getInt("frame_sending_count", 0));
        controller.start().resume();
        // Per the test name, the dialog that shows on return to the front after a send is the rate
        // request.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // It is dismissed so that the next getLatestDialog is the download dialog.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.fabDownload).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.tvBitmapPath)).setText(temp.newFolder().getPath());
        dialog.findViewById(R.id.btnSave).performClick();
        // A successful save also counts as a send, taking the counter to 2; the save ends later,
        // so the counter is polled.
        waitUntil(() -> ThisApp.prefs().getInt("frame_sending_count", 0) == 2);
    }

    /** The frame page on a frame whose image is cached, with a photo placed. */
    private View pageWithPhoto() throws Exception {
        startServer("autumn");
        // The frame image is written into frames_cache under the app's files folder, named after
        // the frame.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frames_cache");
        cache.mkdirs();
        // A frame that is all window, so the photo shows through it.
        writePng(new File(cache, "autumn.png"), 60, 90, 0);
        // Position 0 is the frame that the events log as FRAME_ID=1.
        View page = openFrame(0);
        // The page's context is the activity hosting it, which later assertions and install use.
        activity = (Activity) page.getContext();
        placePhoto(page, 0xFF00897B);
        return page;
    }

    /**
     * Registers an activity named package.Share that takes ACTION_SEND of image/jpeg, so an intent
     * aimed at that package resolves.
     */
    private void install(String packageName) {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // An implicit intent sent through startActivity resolves only to activities in the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception only for a malformed type; "image/jpeg" is
            // well formed, so the catch just turns that case into a test failure.
            filter.addDataType("image/jpeg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(share, filter);
    }
}
