/*
 * Tests the sharing helpers without the screens. PictureCreateUtil must compose the placed photo
 * behind the frame at the frame's size. PictureUtil must write JPEGs and pass downloads to the
 * media scanner. SharingAppUtils must choose between the full and lite Facebook apps, and
 * PermissionsUtils must count a request as granted only when each answer is a grant.
 */
package cards.davno.frames;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cards.davno.frames.ui.single_frame.util.PermissionsUtils;
import cards.davno.frames.ui.single_frame.util.PictureCreateUtil;
import cards.davno.frames.ui.single_frame.util.PictureUtil;
import cards.davno.frames.ui.single_frame.util.SharingAppUtils;

import com.alexvasilkov.gestures.views.GestureImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareRulesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thePictureHoldsThePhotoAsPlacedSeenThroughTheFrame() {
        // The photo is red on its left half and green on its right. The frame is a 10 px blue
        // border around a transparent centre.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (int x = 10; x < 90; x++) {
            for (int y = 10; y < 90; y++) {
                frame.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        GestureImageView view = new GestureImageView(context);
        view.setImageBitmap(photo);
        view.layout(0, 0, 200, 200);
        // shown at twice its size and moved right by a quarter of the view
        view.getController().getState().set(50, 0, 2, 0);

        // The picture is frame-sized, 100 px, half the 200 px view, so picture x maps to view x
        // times 2. The photo is zoomed 2x and shifted by 50, covering view x 50 to 250. Picture x
        // 5 is the blue border. Picture x 20 is view 40, off the photo, so white. Picture x 40 is
        // photo x 15, red, and picture x 80 is photo x 55, green.
        Bitmap picture = PictureCreateUtil.create(view, frame).blockingGet();

        assertEquals(100, picture.getWidth());
        assertEquals(Color.BLUE, picture.getPixel(5, 50));
        assertEquals(Color.WHITE, picture.getPixel(20, 50));
        assertEquals(Color.RED, picture.getPixel(40, 50));
        assertEquals(Color.GREEN, picture.getPixel(80, 50));
    }

    @Test
    public void writersWriteAJpegOrGiveNullAndADownloadGoesToTheGallery() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        File shared = PictureUtil.writeBitmapOnSD(bitmap, temp.getRoot(), "sea.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(shared.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // Without the download flag the file is written as a JPEG and not scanned.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        File downloaded = PictureUtil.writeBitmapOnSD(bitmap, temp.getRoot(), "sea (2).jpg", true);
        // With the flag the written path goes to the media scanner. A directory that does not
        // exist gives null instead of a file.
        assertEquals(Collections.singleton(downloaded.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertNull(PictureUtil.writeBitmapOnSD(bitmap, new File(temp.getRoot(), "missing"), "sea.jpg", true));
    }

    @Test
    public void theFullAppIsPreferredToTheLiteApp() {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // With no Facebook app installed the lookup gives null. The lite package is used only
        // while the full app is missing, and the full app wins once it is installed.
        assertNull(SharingAppUtils.getFacebookPackage(context));
        packages.installPackage(packageInfo("com.facebook.lite"));
        assertEquals("com.facebook.lite", SharingAppUtils.getFacebookPackage(context));
        packages.installPackage(packageInfo("com.facebook.katana"));
        assertEquals("com.facebook.katana", SharingAppUtils.getFacebookPackage(context));
        packages.installPackage(packageInfo("com.facebook.mlite"));
        assertEquals("com.facebook.mlite", SharingAppUtils.getMessengerPackage(context));
    }

    @Test
    public void permissionsAreGrantedOnlyWhenEveryAnswerGrantsThem() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String camera = Manifest.permission.CAMERA;
        // Only the camera is granted, so the check returns the one permission still missing, the
        // storage write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        assertEquals(Collections.singletonList(write), PermissionsUtils.checkPermissions(context, write, camera));

        List<String> answers = new ArrayList<>();
        PermissionsUtils.CheckRequestListener listener = new PermissionsUtils.CheckRequestListener() {
            @Override
            public void permissionsGranted() {
                answers.add("granted");
            }

            @Override
            public void permissionsNotGranted(List<String> deniedPermissions) {
                answers.add("denied " + deniedPermissions);
            }
        };
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // All answers granted gives "granted". One denial gives "denied" with just that
        // permission. Empty arrays give "denied []", not "granted".
        PermissionsUtils.checkRequest(new String[]{write, camera}, new int[]{granted, granted}, listener);
        PermissionsUtils.checkRequest(new String[]{write, camera}, new int[]{granted, denied}, listener);
        PermissionsUtils.checkRequest(new String[0], new int[0], listener);
        assertEquals(Arrays.asList("granted", "denied [" + camera + "]", "denied []"), answers);
    }

    /**
     * Builds the smallest PackageInfo the shadow package manager needs to install the package.
     */
    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }
}
