/*
 * Tests of the single-frame page. They cover wheel highlighting, loading and caching of the frame
 * image under files/frames_cache/<name>.png, the photo source dialog with its camera and gallery
 * results, back handling and position clamping. Most tests start a server, call openFrame with a
 * position and then wait on view or file state. The last two tests drive CacheableFrame and
 * FrameWheelAdapter directly. They check that a cached frame survives a parcel round trip, and
 * that the wheel notifies only on real changes while keeping the last list it was given.
 */
package cards.davno.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.base.custom_view.CustomFloatingActionMenu;
import cards.davno.frames.ui.main.CustomViewPager;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;
import cards.davno.frames.ui.single_frame.adater.FrameWheelAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FramePageTest extends AppTest {

    @Test
    public void theChosenFrameIsHighlightedAndItsImageLoadedAndCached() throws Exception {
        startServer("autumn", "sea", "winter");
        View page = openFrame(2);
        RecyclerView wheel = page.findViewById(R.id.rvFrames);

        // Opening position 2 highlights the third wheel item only and shows that frame's colour.
        assertNotNull(wheel.getChildAt(2).getBackground());
        assertNull(wheel.getChildAt(0).getBackground());
        assertEquals(COLOURS[2], shownColour(page.findViewById(R.id.ivFrame)));
        // The cache file is named after the frame, so "winter" lands at frames_cache/winter.png;
        // it may appear after the image is shown, hence the wait.
        File cached = new File(page.getContext().getFilesDir(), "frames_cache/winter.png");
        waitUntil(cached::exists);
    }

    @Test
    public void aCachedFrameImageIsLoadedFromTheCache() throws Exception {
        startServer("autumn");
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frames_cache");
        cache.mkdirs();
        // The pre-written black image differs from what the server serves, so seeing black proves
        // the image came from the cache and not from the network.
        writePng(new File(cache, "autumn.png"), 60, 90, 0xFF000000);

        View page = openFrame(0);

        assertEquals(0xFF000000, shownColour(page.findViewById(R.id.ivFrame)));
    }

    @Test
    public void tappingAnotherWheelFrameHighlightsAndLoadsIt() throws Exception {
        startServer("autumn", "sea", "winter");
        View page = openFrame(2);
        RecyclerView wheel = page.findViewById(R.id.rvFrames);
        ImageView frame = page.findViewById(R.id.ivFrame);
        File cached = new File(page.getContext().getFilesDir(), "frames_cache/sea.png");
        // The test waits until the second frame's image is fully cached with its own colour before
        // that frame is tapped.
        waitUntil(() -> centreColour(cached) == COLOURS[1]);

        // Tapping wheel item 1 must move the highlight from 2 to 1 and load the sea image into
        // ivFrame.
        wheel.getChildAt(1).performClick();

        waitUntil(() -> wheel.getChildAt(1).getBackground() != null);
        assertNull(wheel.getChildAt(2).getBackground());
        waitUntil(() -> frame.getDrawable() != null && shownColour(frame) == COLOURS[1]);
    }

    @Test
    public void aCachedFrameImageIsFoundWholeOrNotAtAll() throws Exception {
        // A large 1200x1800 image makes writing slow enough for the reader thread to meet a partly
        // written file if one is ever exposed under the final name.
        startServer(1200, 1800, "autumn");
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frames_cache/autumn.png");
        Set<Integer> corners = ConcurrentHashMap.newKeySet();
        AtomicBoolean reading = new AtomicBoolean(true);
        // Polls without pause, decoding the file whenever it exists and recording its bottom-right
        // pixel. A failed decode records 0, and a truncated image would give 0 or another colour.
        Thread reader = new Thread(() -> {
            while (reading.get()) {
                if (cached.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
                    corners.add(bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
                }
            }
        });
        reader.start();

        openFrame(0);
        // Reading stops only once caching has ended and the file exists, so the final complete
        // file is among the samples.
        waitUntil(() -> cachingEnded() && cached.exists());
        reading.set(false);
        reader.join();

        // The set must hold COLOURS[0] and nothing else: each decode saw the whole image.
        assertEquals(Collections.singleton(COLOURS[0]), corners);
    }

    @Test
    public void aNewFrameListKeepsTheChosenFrame() throws Exception {
        startServer("autumn", "sea", "winter");
        View page = openFrame(2);
        RecyclerView wheel = page.findViewById(R.id.rvFrames);
        ImageView frame = page.findViewById(R.id.ivFrame);
        Drawable shown = frame.getDrawable();
        MainActivity activity = (MainActivity) page.getContext();

        // Handing the page a fresh list from the repository must not reset the selection. Position
        // 2 stays highlighted, and its image is loaded again.
        fragment(activity, SingleFrameFragment.class).onFramesLoad(FrameRepository.getInstance().subscribeData().blockingFirst().data);

        // The drawable is compared by identity with the one shown before, so the wait ends only
        // after a new bitmap has been set.
        waitUntil(() -> frame.getDrawable() != shown && frame.getDrawable() instanceof BitmapDrawable);
        assertEquals(COLOURS[2], shownColour(frame));
        assertNotNull(wheel.getChildAt(2).getBackground());
        assertNull(wheel.getChildAt(0).getBackground());
    }

    @Test
    public void thePhotoSourceDialogSendsTheCameraAndGalleryIntents() throws Exception {
        startServer("autumn");
        View page = openFrame(0);
        ShadowActivity activity = shadowOf((Activity) page.getContext());

        // Dialog item 0 is the camera. Its intent carries an output Uri with the authority
        // "wanted.photoframes" and a path starting with /photos/temp_photo_.
        pickSource(page, 0);
        Intent camera = activity.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("wanted.photoframes", output.getAuthority());
        assertTrue(output.getPath().startsWith("/photos/temp_photo_"));

        pickSource(page, 1);
        // Item 1 is the gallery: a chooser whose EXTRA_INTENT is a GET_CONTENT for any image type.
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
    }

    @Test
    public void aReturnedPictureIsShownAndACancelledPickChangesNothing() throws Exception {
        startServer("autumn");
        View page = openFrame(0);
        Context context = page.getContext();
        ShadowActivity activity = shadowOf((Activity) context);
        ImageView photo = page.findViewById(R.id.ivPhoto);
        View menu = page.findViewById(R.id.floatingMenu);

        pickSource(page, 1);
        // Both sources are cancelled in turn, and neither may reveal the photo, the share menu or
        // the progress layout.
        activity.receiveResult(activity.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        pickSource(page, 0);
        Intent camera = activity.getNextStartedActivity();
        activity.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layPhotoProgress).getVisibility());

        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's file is created under cacheDir at the Uri's path, as a 40x40 purple PNG,
        // before RESULT_OK is delivered; the page shows this same colour, so it reads from that
        // location.
        writePng(new File(context.getCacheDir(), output.getPath()), 40, 40, 0xFF8E24AA);
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        // The progress layout shows as soon as the result arrives, before the photo has been
        // decoded.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layPhotoProgress).getVisibility());
        waitUntil(() -> photo.getVisibility() == View.VISIBLE);
        assertEquals(0xFF8E24AA, shownColour(photo));
        assertEquals(View.VISIBLE, menu.getVisibility());

        placePhoto(page, 0xFF00897B);
    }

    @Test
    public void backClosesTheShareMenuFirstAndThenReturnsToTheGrid() throws Exception {
        startServer("autumn");
        View page = openFrame(0);
        MainActivity activity = (MainActivity) page.getContext();
        CustomViewPager pager = activity.findViewById(R.id.container);
        CustomFloatingActionMenu menu = page.findViewById(R.id.floatingMenu);
        // With the share menu open, the first back press only closes it and the pager stays on
        // page 1; the second back press returns to the grid.
        menu.open(false);
        waitUntil(menu::isOpened);

        activity.onBackPressed();
        waitUntil(() -> !menu.isOpened());
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // The page is reopened and layBack is clicked; it logs frame_back with CURRENT_FRAME_ID=1
        // for the first frame and returns to page 0.
        pager.setCurrentItem(1);
        events.clear();
        page.findViewById(R.id.layBack).performClick();
        assertEquals(Arrays.asList("frame_back CURRENT_FRAME_ID=1"), events);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPositionPastTheListIsClampedToTheLastFrame() throws Exception {
        startServer("autumn", "sea", "winter");
        MainActivity activity = launch();
        // Position 7 is past the three frames; the wheel must highlight the last item, index 2.
        SingleFrameFragment fragment = SingleFrameFragment.newInstance(7);
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView wheel = fragment.getView().findViewById(R.id.rvFrames);

        waitUntil(() -> wheel.getChildCount() == 3 && wheel.getChildAt(2).getBackground() != null);
    }

    @Test
    public void cacheableFrameKeepsItsImageInTheCacheAndThroughAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        CacheableFrame frame = new CacheableFrame(new Frame(4, "sea", 2, "/p/sea.png", "/i/sea.png", "/b/sea.png"));
        // Before any save there is no cache file, so the lookup gives null.
        assertNull(frame.getCachedImageFile(context));

        // The bitmap is saved under the frame's name: a 30x20 image stored as
        // frames_cache/sea.png.
        frame.saveCachedImage(context, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        assertEquals(new File(context.getFilesDir(), "frames_cache/sea.png").getPath(), frame.getCachedImagePath(context));
        // A height of 20 shows that the saved bitmap was read back, not some other image.
        assertEquals(20, frame.getCachedImage(context).getHeight());
        Parcel parcel = Parcel.obtain();
        frame.writeToParcel(parcel, 0);
        // The read position is reset to the start before the copy is created from the parcel.
        parcel.setDataPosition(0);
        CacheableFrame copy = CacheableFrame.CREATOR.createFromParcel(parcel);
        assertEquals(frame, copy);
        // The copy must equal the original and also report its image as cached, since the file is
        // still on disk.
        assertTrue(copy.isImageCached());
    }

    @Test
    public void wheelUpdatesOnlyOnChangeSelectsOnceAndKeepsTheLastList() throws Exception {
        FrameWheelAdapter adapter = new FrameWheelAdapter(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        adapter.setOnFrameSelectListener(frame -> calls.add("select " + frame.getName()));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                calls.add("changed");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                calls.add("item " + positionStart);
            }
        });
        List<Frame> frames = Arrays.asList(new Frame(1, "autumn", 1, "/a", "/a", "/a"), new Frame(2, "sea", 2, "/s", "/s", "/s"));

        // Setting a list with selection 0 gives one full change plus the select callback for
        // "autumn": 2 calls.
        adapter.updateFrames(frames, 0);
        waitUntil(() -> calls.size() == 2);
        // The following calls yield 3 calls in total. An equal list in a new ArrayList triggers
        // nothing, and reselecting position 0 adds nothing. Selecting 1 then changes items 0 and 1
        // and selects "sea", giving 2 + 3 = 5.
        adapter.updateFrames(new ArrayList<>(frames));
        adapter.setSelectFrame(0);
        adapter.setSelectFrame(1);
        waitUntil(() -> calls.size() == 5);

        assertEquals(Arrays.asList("changed", "select autumn", "item 0", "item 1", "select sea"), calls);

        List<Frame> one = frames.subList(0, 1);
        // Two-item and one-item lists are set back to back, and the looper is idled each round.
        // The last list must win every time, so each of the 20 rounds ends with one item.
        for (int i = 0; i < 20; i++) {
            adapter.updateFrames(frames);
            adapter.updateFrames(one);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, adapter.getItemCount());
        }
    }
}
