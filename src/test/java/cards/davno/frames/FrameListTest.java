/*
 * Robolectric tests of the main frame grid. Each test starts a server with a list of frame names,
 * or none, launches MainActivity and waits on view state. It then asserts what the grid, progress
 * bar, refresh panel and pager show. Restart tests check two things: the list saved in preferences
 * under "frame_list_json" is shown when no server runs, and it is replaced on the next start once
 * the server offers more frames. Tapping a grid cell must log a click event, move the pager to
 * page 1 and highlight the same position in the SingleFrameFragment wheel.
 */
package cards.davno.frames;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cards.davno.frames.app.ThisApp;
import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.data.repository.component.Resource;
import cards.davno.frames.data.repository.component.Status;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.main.CustomViewPager;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FrameListTest extends AppTest {

    @Test
    public void firstStartShowsTheServersFramesInTwoColumns() throws Exception {
        startServer("autumn", "sea", "winter");
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvFrames);

        // A child count alone is not enough here; previewsShown also needs each cell's image to
        // hold a drawable, so the progress bar check runs only after the previews have arrived.
        waitUntil(() -> grid.getChildCount() == 3 && previewsShown(grid));

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The cast requires a GridLayoutManager, and the grid must lay frames out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Names are expected in the order the server was given them.
        assertEquals(Arrays.asList("autumn", "sea", "winter"), names(grid));
    }

    @Test
    public void savedListShowsWithoutServerAndIsRefreshedOnTheNextStart() throws Exception {
        startServer("autumn", "sea");
        RecyclerView grid = launch().findViewById(R.id.rvFrames);
        // The first run must load both frames before teardown, so that a list is saved for the
        // offline start that follows.
        waitUntil(() -> itemCount(grid) == 2);
        // The activity is destroyed and the server stopped before restartApp, so the next launch
        // can only show what the first run saved.
        controller.pause().stop().destroy();
        server.stop();

        restartApp();
        MainActivity offline = launch();
        RecyclerView cachedGrid = offline.findViewById(R.id.rvFrames);
        waitUntil(() -> cachedGrid.getChildCount() == 2);
        // With a saved list the refresh panel stays hidden, even though the load from the stopped
        // server cannot succeed.
        assertEquals(View.GONE, offline.findViewById(R.id.layRefresh).getVisibility());
        controller.pause().stop().destroy();

        startServer("autumn", "sea", "winter");
        restartApp();
        RecyclerView refreshed = launch().findViewById(R.id.rvFrames);
        waitUntil(() -> refreshed.getChildCount() == 3);
        assertEquals(Arrays.asList("autumn", "sea", "winter"), names(refreshed));
        // The saved JSON now includes the third frame, so the fresh server list overwrote the
        // older two-frame one.
        assertTrue(ThisApp.prefs().getString("frame_list_json", "").contains("winter"));
    }

    @Test
    public void aRefreshThatFindsTheSavedListEndsLoading() throws Exception {
        startServer("autumn", "sea");
        RecyclerView grid = launch().findViewById(R.id.rvFrames);
        waitUntil(() -> itemCount(grid) == 2);
        restartApp();

        // LOADING emissions are skipped and the first settled resource is taken, failing after ten
        // seconds. The server still returns the same two frames that were saved, and the refresh
        // must end in SUCCESS rather than stay loading.
        Resource<List<Frame>> refreshed = FrameRepository.getInstance().subscribeData(true)
                .filter(resource -> resource.status != Status.LOADING).timeout(10, TimeUnit.SECONDS).blockingFirst();

        assertEquals(Status.SUCCESS, refreshed.status);
        assertEquals(2, refreshed.data.size());
    }

    @Test
    public void withNoServerAndNoSavedListTheRefreshButtonLoadsAgain() throws Exception {
        // No server is started and nothing is saved, so the load fails and the refresh panel takes
        // the grid's place.
        MainActivity activity = launch();
        View refreshPanel = activity.findViewById(R.id.layRefresh);
        RecyclerView grid = activity.findViewById(R.id.rvFrames);
        waitUntil(() -> refreshPanel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());

        // The server starts only now, so the click on ivRefresh is what triggers the second,
        // successful load.
        startServer("autumn");
        activity.findViewById(R.id.ivRefresh).performClick();

        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, refreshPanel.getVisibility());
    }

    @Test
    public void tappingAFrameOpensTheFramePageOnIt() throws Exception {
        startServer("autumn", "sea", "winter");
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvFrames);
        RecyclerView wheel = fragment(activity, SingleFrameFragment.class).getView().findViewById(R.id.rvFrames);
        waitUntil(() -> grid.getChildCount() == 3 && wheel.getChildCount() == 3);

        // Child 1 is "sea"; its click is expected to log FRAME_ID=2.
        grid.getChildAt(1).performClick();

        assertEquals(Arrays.asList("frame_click FRAME_ID=2"), events);
        // Page 1 of the pager is the single-frame page.
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        // The wheel marks its selection with a background: the tapped position gets one and the
        // others stay null.
        waitUntil(() -> wheel.getChildAt(1).getBackground() != null);
        assertNotNull(wheel.getChildAt(1).getBackground());
        assertNull(wheel.getChildAt(0).getBackground());
    }

    @Test
    public void aRecreatedActivityOpensATappedFrameAndGoesBack() throws Exception {
        startServer("autumn", "sea", "winter");
        launch();
        // recreate() replaces the activity, so all views and the fragment are looked up on the new
        // instance; this checks that click handling survives recreation.
        MainActivity activity = controller.recreate().get();
        RecyclerView grid = activity.findViewById(R.id.rvFrames);
        RecyclerView wheel = fragment(activity, SingleFrameFragment.class).getView().findViewById(R.id.rvFrames);
        waitUntil(() -> grid.getChildCount() == 3 && wheel.getChildCount() == 3);

        grid.getChildAt(1).performClick();
        waitUntil(() -> wheel.getChildAt(1).getBackground() != null);
        // Back from the single-frame page must return the pager to the grid on page 0.
        activity.onBackPressed();

        assertEquals(0, ((CustomViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }

    /**
     * Returns true only when each attached cell's ImageView has a drawable. An empty grid also
     * returns true, so callers pair this with a child count.
     */
    private static boolean previewsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads tvName from the attached children in layout order, so it sees laid-out cells only, not
     * every adapter item.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}
