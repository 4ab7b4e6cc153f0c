/*
 * Keeps a RecyclerView of frame previews in step with an incoming list of frames and tracks which
 * row is highlighted as selected. updateFrames wraps each Frame in a CacheableFrame, rebuilds that
 * cache only when the list differs, refreshes the rows and then reports the selection and the item
 * count to two optional listeners. Clicking a row or calling setSelectFrame goes through
 * onFrameClick, which redraws only the old and new highlighted rows. The holder paints the
 * highlight by comparing its bound position with the adapter's selectedFrame field. All rows share
 * one spinning progress drawable as their Glide placeholder.
 */
package cards.davno.frames.ui.single_frame.adater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cards.davno.frames.R;
import cards.davno.frames.app.GlideApp;
import cards.davno.frames.databinding.AdapterFrameWheelBinding;
import cards.davno.frames.model.CacheableFrame;
import cards.davno.frames.model.Frame;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FrameWheelAdapter extends RecyclerView.Adapter<FrameWheelAdapter.FrameViewHolder> {

    /**
     * Index of the highlighted row in cacheFrames; -1 means no row is highlighted.
     */
    private int selectedFrame = -1;
    private Context context;
    private OnFrameSelectListener onFrameSelectListener;
    private OnFrameWheelUpdatedListener onFrameWheelUpdatedListener;
    /**
     * Created and started once in the constructor and handed to every row, so all pending previews
     * show the same animation.
     */
    private CircularProgressDrawable circularProgress;

    /**
     * Backing list for getItemCount and binding; it is only replaced wholesale by fillCachedList,
     * never edited in place.
     */
    private List<CacheableFrame> cacheFrames = new ArrayList<>();

    public void setOnFrameSelectListener(OnFrameSelectListener onFrameSelectListener) {
        this.onFrameSelectListener = onFrameSelectListener;
    }

    public void setOnFrameWheelUpdatedListener(OnFrameWheelUpdatedListener onFrameWheelUpdatedListener) {
        this.onFrameWheelUpdatedListener = onFrameWheelUpdatedListener;
    }

    /**
     * Updates the list without moving the selection or notifying the select listener.
     */
    public void updateFrames(List<Frame> frames) {
        updateFrames(frames, -1);
    }

    /**
     * Compares and rebuilds the cache, then notifies and reports the selection, all on the main
     * thread that binds the rows, so they never meet a list half rebuilt.
     */
    @SuppressLint("CheckResult")
    public void updateFrames(List<Frame> frames, int selectFrame) {
        Single.fromCallable(() -> update(frames))
                .subscribe(updated -> onUpdated(updated, selectFrame));
    }

    /**
     * Returns true only when the cache was rebuilt. A size mismatch rebuilds at once; otherwise
     * pairs are compared with CacheableFrame.equals. For example, a cache of 3 and an input of 4
     * rebuilds and returns true, while 3 equal pairs return false and no row is refreshed.
     */
    private boolean update(List<Frame> frames) {
        if (cacheFrames.size() != frames.size()) {
            fillCachedList(frames);
            return true;
        }

        for (int i = 0; i < frames.size(); i++) {
            if (!cacheFrames.get(i).equals(frames.get(i))) {
                fillCachedList(frames);
                return true;
            }
        }

        return false;
    }

    private void fillCachedList(List<Frame> frames) {
        cacheFrames.clear();
        for (Frame frame : frames) {
            cacheFrames.add(new CacheableFrame(frame));
        }
    }

    /**
     * Runs after update. A -1 selection leaves the highlight and the select listener alone, but
     * the updated listener still gets that -1 together with the new count.
     */
    private void onUpdated(boolean updated, int selectFrame) {

        if (updated) {
            notifyDataSetChanged();
        }

        if (selectFrame != -1 && onFrameSelectListener != null) {
            // Unchanged rows are redrawn too when the highlight moves.
            if (!updated && selectedFrame != selectFrame) {
                notifyDataSetChanged();
            }
            selectedFrame = selectFrame;
            onFrameSelectListener.onFrameSelect(cacheFrames.get(selectFrame));
        }

        if (onFrameWheelUpdatedListener != null) {
            // Fires on every update, whether or not the list changed.
            onFrameWheelUpdatedListener.onFrameWheelUpdated(selectFrame, cacheFrames.size());
        }
    }

    public int getSelectedFrame() {
        return selectedFrame;
    }

    /**
     * Routes through onFrameClick so a selection made in code redraws the rows and notifies the
     * listener exactly like a tap; -1 is ignored.
     */
    public void setSelectFrame(int selectFrame) {
        if (selectFrame == -1) {
            return;
        }

        onFrameClick(selectFrame);
    }

    public FrameWheelAdapter(Context context) {
        this.context = context;

        circularProgress = new CircularProgressDrawable(context);
        Resources r = context.getResources();
        circularProgress.setColorFilter(r.getColor(R.color.colorAccent), PorterDuff.Mode.ADD);
        circularProgress.setStrokeWidth(r.getDimension(R.dimen.frame_wheel_progress_width));
        circularProgress.setCenterRadius(r.getDimension(R.dimen.frame_wheel_progress_radius));
        circularProgress.start();
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrameViewHolder(DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.adapter_frame_wheel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {

        holder.setFrame(position, cacheFrames.get(position));
    }

    @Override
    public int getItemCount() {

        return cacheFrames.size();
    }

    /**
     * Picking the row that is already selected is a no-op, so the listener is not told twice.
     * Otherwise only the previous row (if any) and the new row are redrawn, so their highlight
     * backgrounds swap.
     */
    private void onFrameClick(int clickedFrame) {

        Timber.tag("FramesTag").d("onFrameClick(), selectedFrame = " + selectedFrame);

        if (selectedFrame == clickedFrame) {
            return;
        }

        int previousSelected = selectedFrame;
        selectedFrame = clickedFrame;

        if (previousSelected != -1) {
            notifyItemChanged(previousSelected);
        }

        notifyItemChanged(clickedFrame);

        if (onFrameSelectListener != null) {
            onFrameSelectListener.onFrameSelect(cacheFrames.get(clickedFrame));
        }
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        AdapterFrameWheelBinding b;
        /**
         * The adapter position from the last bind; a click reports this stored value rather than
         * asking the RecyclerView.
         */
        private int position;

        public FrameViewHolder(AdapterFrameWheelBinding b) {
            super(b.getRoot());

            this.b = b;

            itemView.setOnClickListener(view -> onClick());
        }

        void setFrame(int position, Frame frame) {
            this.position = position;

            // The background is cleared in the else branch because recycled holders may still
            // carry the highlight from an earlier row.
            if (selectedFrame == position) {
                b.rootLayout.setBackgroundResource(R.drawable.selected_frame_bg);
            } else {
                b.rootLayout.setBackground(null);
            }

            GlideApp.with(context)
                    .asBitmap()
                    .load(frame.getPreview())
                    .placeholder(circularProgress)
                    .into(b.imageView);
        }

        private void onClick() {
            onFrameClick(position);
        }
    }

    public interface OnFrameSelectListener {

        void onFrameSelect(CacheableFrame selectedFrame);
    }

    public interface OnFrameWheelUpdatedListener {

        void onFrameWheelUpdated(int selectedFrameIndex, int framesCount);
    }
}
