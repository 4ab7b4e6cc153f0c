/*
 * Shows the list of frames as a two-column grid, driven by FrameListViewModel's loading, error and
 * frame LiveData. onCreate obtains the view model. onCreateView then binds the layout, builds the
 * adapter and subscribes the three observers in that order. The observers switch between progress
 * bar, list and refresh layout. Clicks are logged to analytics and handed to the hosting
 * MainActivity by position. The options menu offers only app rating.
 */
package cards.davno.frames.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.arch.lifecycle.ViewModelProvider;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView.ItemDecoration;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.databinding.FragmentMainBinding;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.activity.MainActivity;
import cards.davno.frames.ui.base.fragment.BaseFragment;
import cards.davno.frames.ui.main.adapter.FrameAdapter;
import cards.davno.frames.ui.main.adapter.ItemDecorationAlbumColumns;

import java.util.List;

public class FrameListFragment extends BaseFragment<MainActivity> {

    private FragmentMainBinding b;
    private FrameAdapter frameAdapter;
    private FrameListViewModel viewModel;

    public static FrameListFragment newInstance() {
        return new FrameListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // NewInstanceFactory builds the view model through its no-argument constructor. Scoping it
        // to this fragment keeps the same instance, and its running load, across configuration
        // changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(FrameListViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The binding is recreated with every view; later callbacks reach views only through this
        // field.
        b = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
        activity().setSupportActionBar(b.appbar.toolbar);
        // The adapter must exist before subscribeToViewModel, because the frame and error
        // observers call into frameAdapter.
        setupFramesRecycler();
        b.ivRefresh.setOnClickListener(view -> viewModel.reloadFrames());
        subscribeToViewModel();
        return b.getRoot();
    }

    private void setupFramesRecycler() {
        frameAdapter = new FrameAdapter();
        // The span count of 2 must match the column count given to ItemDecorationAlbumColumns
        // below, or the dividers will not line up with the grid.
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 2);
        b.rvFrames.setLayoutManager(manager);
        frameAdapter.setOnFrameClickListener(this::onFrameClick);
        int frameDivider = getResources().getDimensionPixelSize(R.dimen.frame_list_divider_size);
        ItemDecoration itemDecoration = new ItemDecorationAlbumColumns(frameDivider, 2);
        b.rvFrames.addItemDecoration(itemDecoration);
        b.rvFrames.setAdapter(frameAdapter);
    }

    private void onFrameClick(int position) {
        // The adapter maps the position to a frame only to read its id for analytics; the activity
        // receives the position itself.
        int frameId = frameAdapter.getFrame(position).getId();
        ThisApp.analytics().frameClick(frameId);
        activity().openFrame(position);
    }

    private void subscribeToViewModel() {
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not stack duplicate callbacks.
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::handleLoading);
        viewModel.getError().observe(getViewLifecycleOwner(), this::onFramesLoadError);
        viewModel.getFrames().observe(getViewLifecycleOwner(), this::onFramesLoad);
    }

    /**
     * Turning loading off only hides the progress bar. The list comes back through onFramesLoad
     * and the refresh layout through onFramesLoadError.
     */
    private void handleLoading(Boolean loading) {
        if (loading) {
            b.rvFrames.setVisibility(View.GONE);
            b.layRefresh.setVisibility(View.GONE);
            b.progressBar.setVisibility(View.VISIBLE);
        } else {
            b.progressBar.setVisibility(View.GONE);
        }
    }

    private void onFramesLoad(List<Frame> frames) {
        b.rvFrames.setVisibility(View.VISIBLE);
        if (b.layRefresh.getVisibility() == View.VISIBLE) {
            b.layRefresh.setVisibility(View.GONE);
        }
        frameAdapter.setFrames(frames);
    }

    private void onFramesLoadError(Throwable error) {
        // An error that arrives while frames are already shown leaves the list in place; the
        // refresh layout appears only when the adapter has nothing to show.
        if (frameAdapter.isEmpty()) {
            b.rvFrames.setVisibility(View.GONE);
            b.layRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate_app:
                rateApp();
                return true;
        }
        // Unhandled items go to the superclass so the activity or other fragments can still
        // process them.
        return super.onOptionsItemSelected(item);
    }

    private void rateApp() {
        activity().getRatePopup().show();
    }
}
