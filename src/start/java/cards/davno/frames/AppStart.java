/*
 * Runs the app headlessly. It starts a local frames server on a folder of images, at the port of
 * the app's server_url, then launches the manifest's launcher activity under Robolectric. After
 * waiting up to 30 seconds for the grid to show images, it prints each visible item's position and
 * name and saves the window as a PNG. The server is stopped in every case.
 */
package cards.davno.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import framesserver.FramesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: the frames server stand-in on a folder of images, and the app run in
 * Robolectric from the launcher that its manifest declares. Prints the frames of the grid and
 * writes a picture of the screen.
 *
 * mvn -q test -Dtest=AppStart -Dframes=FOLDER [-Dpicture=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(System.getProperty("frames", "frames"));
        File picture = new File(System.getProperty("picture", "target/screen.png")).getAbsoluteFile();
        // Only the port comes from server_url, so the app's own requests reach this server;
        // Uri.getPort gives -1 when the URL names no port.
        int port = Uri.parse(context.getString(R.string.server_url)).getPort();
        FramesServer server = new FramesServer(folder, port);
        // The launcher is looked up from the manifest, so the run follows whatever activity the
        // manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and the controller is closed
        // when the block ends.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup()) {
            Activity activity = controller.get();
            RecyclerView grid = activity.findViewById(R.id.rvFrames);
            // Each pass runs 50 ms of queued main-looper work, then sleeps 50 ms of real time so
            // that background threads such as network calls can progress.
            long end = System.currentTimeMillis() + 30000;
            while (!gridShown(grid) && System.currentTimeMillis() < end) {
                shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // After a timeout the run goes on and still prints whatever items exist, along with
            // the picture.
            if (!gridShown(grid)) {
                System.out.println("No frames shown: is the folder " + folder.getAbsolutePath() + " of images?");
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                TextView name = item.findViewById(R.id.tvName);
                System.out.println("frame " + grid.getChildAdapterPosition(item) + ": " + name.getText());
            }
            View screen = activity.getWindow().getDecorView();
            // Sized from the decor view's layout, so the picture covers the full window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + picture);
        } finally {
            server.stop();
        }
    }

    /**
     * The grid counts as shown only when it is visible, has children, and every attached item's
     * imageView has a drawable. Items that are still loading keep the wait going.
     */
    private static boolean gridShown(RecyclerView grid) {
        if (grid.getVisibility() != View.VISIBLE || grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
