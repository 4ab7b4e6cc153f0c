/*
 * Checks rules below the screens. FrameRepository must emit and save a list only when it differs
 * from the current one, and must restore it after a restart. Frame must pick its image path from
 * the screen size recorded by setupScreenSize. The grid spacing decoration must give the offsets
 * expected for two columns.
 */
package cards.davno.frames;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cards.davno.frames.app.ThisApp;
import cards.davno.frames.data.repository.FrameRepository;
import cards.davno.frames.data.repository.component.Resource;
import cards.davno.frames.data.repository.component.Status;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.main.adapter.ItemDecorationAlbumColumns;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FrameRulesTest extends AppTest {

    private final Frame autumn = new Frame(1, "autumn", 1, "/p/autumn.png", "/i/autumn.png", "/b/autumn.png");

    @Test
    public void repositorySavesANewListAndPassesOverAnEqualOne() throws Exception {
        // Subscribing before the updates makes the subscriber count every emission they cause.
        TestSubscriber<Resource<List<Frame>>> subscriber = FrameRepository.getInstance().subscribeData().test();

        FrameRepository.getInstance().updateData(Collections.singletonList(autumn));
        String saved = ThisApp.prefs().getString("frame_list_json", null);
        // A CacheableFrame wrapping the same frame counts as an equal list. So there is no second
        // emission, and the saved JSON stays as it was.
        FrameRepository.getInstance().updateData(Collections.<Frame>singletonList(new CacheableFrame(autumn)));

        subscriber.assertValueCount(1);
        assertEquals(saved, ThisApp.prefs().getString("frame_list_json", null));
        // After a restart the first emission is the stored list, with status SUCCESS and a frame
        // equal to the original.
        restartApp();
        Resource<List<Frame>> cached = FrameRepository.getInstance().subscribeData().blockingFirst();
        assertEquals(Status.SUCCESS, cached.status);
        assertEquals(Collections.singletonList(autumn), cached.data);
    }

    @Test
    public void aLargeScreenGetsTheBigImage() {
        // The screen size is recorded by setupScreenSize, so it must be called again after the
        // qualifiers change. The default screen yields the /i/ image, and a 411x731dp xxxhdpi
        // screen yields the /b/ image.
        Frame.setupScreenSize(Robolectric.setupActivity(Activity.class));
        assertEquals("/i/autumn.png", autumn.getSuitableImage());

        RuntimeEnvironment.setQualifiers("w411dp-h731dp-xxxhdpi");
        Frame.setupScreenSize(Robolectric.setupActivity(Activity.class));
        assertEquals("/b/autumn.png", autumn.getSuitableImage());
    }

    @Test
    public void gridSpacingLeavesNoOuterGapAndSplitsTheInnerOne() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView grid = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        grid.setLayoutManager(layoutManager);
        // The decoration uses 20 px spacing for 2 columns, matching the layout manager's span
        // count.
        grid.addItemDecoration(new ItemDecorationAlbumColumns(20, 2));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        // Measuring and laying out at 1000x1000 px gives the layout manager real children, so
        // their decoration offsets can be read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);

        int[][] offsets = new int[4][];
        for (int i = 0; i < 4; i++) {
            View item = grid.getChildAt(i);
            offsets[i] = new int[]{layoutManager.getLeftDecorationWidth(item), layoutManager.getTopDecorationHeight(item),
                    layoutManager.getRightDecorationWidth(item), layoutManager.getBottomDecorationHeight(item)};
        }
        // Each entry is left, top, right, bottom. The 20 px gap between the columns is split 10
        // and 10, so the left column gets right 10 and the right column gets left 10. Outer edges
        // stay 0. Only the second row gets top 20, and bottom is 0 for every item.
        assertArrayEquals(new int[][]{{0, 0, 10, 0}, {10, 0, 0, 0}, {0, 20, 10, 0}, {10, 20, 0, 0}}, offsets);
    }
}
