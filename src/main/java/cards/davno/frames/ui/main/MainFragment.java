/*
 * Shows the frames as a two-column grid and switches among a progress bar, the grid and a refresh
 * layout as the presenter reports loading, success or failure. The presenter is created once in
 * onCreate and asked for frames each time the view is built, and the refresh button asks it to
 * check for updates. Tapping a card logs the frame id and hands the card's position to the host
 * activity, which opens it. The toolbar menu offers rating through the activity's popup.
 */
package cards.davno.frames.ui.main;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.databinding.FragmentMainBinding;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.fragment.BaseFragment;
import cards.davno.frames.ui.main.adapter.FrameAdapter;
import cards.davno.frames.ui.main.adapter.ItemDecorationAlbumColumns;
import cards.davno.frames.ui.main.presenter.MainPresenter;
import cards.davno.frames.ui.main.presenter.MainScreen;

import java.util.List;

/**
 * Главный экран -список фреймов
 */
public class MainFragment extends BaseFragment<MainActivity> implements MainScreen {

	private MainPresenter presenter;

	private FragmentMainBinding b;

	private FrameAdapter frameAdapter;

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called, so the rate item would not appear.
		setHasOptionsMenu(true);
		presenter = new MainPresenter(this, getLifecycle());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		b = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
		activity().setSupportActionBar(b.appbar.toolbar);

		frameAdapter = new FrameAdapter();

		GridLayoutManager glm = new GridLayoutManager(requireContext(), 2);
		b.rvFrames.setLayoutManager(glm);

		frameAdapter.setOnFrameClickListener(this::onFrameClick);
		int itemDecorationSize = getResources().getDimensionPixelSize(R.dimen.frame_list_divider_size);
		// The column count given here must match the grid manager's span of 2, because the
		// decoration works out offsets by column.
		RecyclerView.ItemDecoration itemDecoration= new ItemDecorationAlbumColumns(itemDecorationSize, 2);
		b.rvFrames.addItemDecoration(itemDecoration);

		b.rvFrames.setAdapter(frameAdapter);

		b.ivRefresh.setOnClickListener(v -> presenter.checkFramesUpdate());

		// This runs on every view creation, so coming back to this fragment after its view was
		// destroyed loads the frames again.
		presenter.loadFrames();

		return b.getRoot();
	}

	private void onFrameClick(int position) {
		Frame frame = frameAdapter.getFrame(position);
		// The adapter position doubles as the frame's index, so the same number serves both the
		// lookup and openFrame.
		ThisApp.analytics().frameClick(frame.getId());

		activity().openFrame(position);
	}

	@Override
	public void onStartLoad() {
		b.rvFrames.setVisibility(View.GONE);
		b.layRefresh.setVisibility(View.GONE);
		b.progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onFramesLoad(List<Frame> frameList) {
		b.progressBar.setVisibility(View.GONE);
		b.rvFrames.setVisibility(View.VISIBLE);
		frameAdapter.setFrames(frameList);


	}

	@Override
	public void onFramesLoadError(Throwable e) {

		b.rvFrames.setVisibility(View.GONE);
		b.progressBar.setVisibility(View.GONE);
		// On failure only the refresh layout stays visible, and its button retries through
		// checkFramesUpdate.
		b.layRefresh.setVisibility(View.VISIBLE);

	}

	// ----------------------------------------------------------------
	// Item menu
	// ----------------------------------------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_rate_app :
				rateApp();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void rateApp() {
		activity().getRatePopup().show();
	}
}
