package cards.davno.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;
import cards.davno.frames.ui.single_frame.components.FrameCacheDelegate;
import cards.davno.frames.ui.single_frame.components.FrameLoadedListener;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import framesserver.FramesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Runs the app as its launcher joins it, against the frames server stand-in on this machine at
 * the app's server setting. Analytics events pass through to Firebase and are recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.RecordingFirebaseAnalytics.class)
public abstract class AppTest {

    /** The colours of the served frames, in order. */
    protected static final int[] COLOURS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};

    /** Each logged event as "name KEY=value". */
    protected static final List<String> events = new ArrayList<>();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected FramesServer server;
    protected ActivityController<MainActivity> controller;

    /** Statics live on between tests: those that hold a former app's state are cleared. */
    @Before
    public void freshApp() throws Exception {
        restartApp();
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        Glide.tearDown();
        events.clear();
    }

    /**
     * Drops the frame list that the running app holds in memory, as a new process would. Glide
     * stays: it belongs to the same Application, and the last run's downloads may still use it.
     */
    protected static void restartApp() throws Exception {
        staticField(FrameRepository.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the frame page's background caching end first, so that no later test meets it. */
    @After
    public void stopServer() throws InterruptedException {
        waitUntil(AppTest::cachingEnded);
        if (server != null) {
            server.stop();
        }
    }

    /** True when no thread writes a frame image into the cache. */
    protected static boolean cachingEnded() {
        return Thread.getAllStackTraces().values().stream().noneMatch(AppTest::caching);
    }

    private static boolean caching(StackTraceElement[] stack) {
        for (StackTraceElement element : stack) {
            if (element.getClassName().equals(FrameCacheDelegate.class.getName())
                    || element.getClassName().equals(FrameLoadedListener.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Serves one PNG frame for each name, a colour each, in name order. */
    protected void startServer(String... names) throws Exception {
        startServer(60, 90, names);
    }

    protected void startServer(int width, int height, String... names) throws Exception {
        File folder = temp.newFolder();
        for (int i = 0; i < names.length; i++) {
            writePng(new File(folder, names[i] + ".png"), width, height, COLOURS[i]);
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = new FramesServer(folder, port);
    }

    protected static void writePng(File file, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and opens the frame page on the grid's frame at this position. */
    protected View openFrame(int position) throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvFrames);
        View page = fragment(activity, SingleFrameFragment.class).getView();
        RecyclerView wheel = page.findViewById(R.id.rvFrames);
        waitUntil(() -> grid.getChildCount() > position && wheel.getChildCount() == grid.getChildCount());
        grid.getChildAt(position).performClick();
        ImageView frame = page.findViewById(R.id.ivFrame);
        waitUntil(() -> frame.getDrawable() instanceof BitmapDrawable);
        return page;
    }

    /** Picks a source in the frame page's photo source dialog: 0 camera, 1 gallery. */
    protected static void pickSource(View page, int item) {
        page.findViewById(R.id.layPickPhoto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    /** Places a landscape photo of one colour on the frame page, as the gallery returns it. */
    protected static void placePhoto(View page, int colour) throws Exception {
        Activity activity = (Activity) page.getContext();
        File picked = new File(activity.getFilesDir(), Integer.toHexString(colour) + ".png");
        writePng(picked, 40, 20, colour);
        pickSource(page, 1);
        Intent result = new Intent().setData(FileProvider.getUriForFile(activity, "wanted.photoframes", picked));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        GestureImageView photo = page.findViewById(R.id.ivPhoto);
        waitUntil(() -> photo.getDrawable() != null && shownColour(photo) == colour
                && !photo.getPositionAnimator().isAnimating());
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The colour in the middle of the image that a view shows. */
    protected static int shownColour(ImageView view) {
        return centreColour(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The colour in the middle of an image file, or 0 while it can't be read. */
    protected static int centreColour(File file) {
        return file.exists() ? centreColour(BitmapFactory.decodeFile(file.getPath())) : 0;
    }

    private static int centreColour(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Lets the main looper and the background work run until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static int itemCount(RecyclerView recyclerView) {
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebaseAnalytics {

        @RealObject
        private FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            StringBuilder event = new StringBuilder(name);
            for (String key : params.keySet()) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
            events.add(event.toString());
            reflector(FirebaseAnalyticsReflector.class, real).logEvent(name, params);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface FirebaseAnalyticsReflector {

        @Direct
        void logEvent(String name, Bundle params);
    }
}
