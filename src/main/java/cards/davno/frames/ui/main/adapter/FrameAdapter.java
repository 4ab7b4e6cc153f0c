/*
 * Shows frames in a list, each card loading its preview image and name, and reports taps as the
 * card's position to one optional listener. The frames live in an internal list that setFrames
 * replaces as a whole before redrawing everything. getFrame lets a click handler turn a reported
 * position back into a frame.
 */
package cards.davno.frames.ui.main.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cards.davno.frames.R;
import cards.davno.frames.databinding.AdapterFrameListBinding;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.adapter.OnItemClickListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private List<Frame> frameList = new ArrayList<>();
    private OnItemClickListener<Integer> itemClickListener;

    public boolean isEmpty() {
        return frameList.isEmpty();
    }

    public void setFrames(List<Frame> frameList) {
        // The caller's items are copied into the adapter's own list, so later changes to the
        // caller's list do not reach it; a null argument makes addAll throw.
        this.frameList.clear();
        this.frameList.addAll(frameList);
        notifyDataSetChanged();
    }

    public Frame getFrame(int index) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return frameList.get(index);
    }

    public void setOnFrameClickListener(OnItemClickListener<Integer> listener) {
        this.itemClickListener = listener;
    }

    public class FrameHolder extends RecyclerView.ViewHolder {

        /**
         * The position is recorded at bind time, and onClick reports this stored value rather than
         * one looked up at click time.
         */
        int position;
        AdapterFrameListBinding b;

        public FrameHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onClick);
            b = DataBindingUtil.bind(itemView);
        }

        public void setFrame(Frame frame, int position) {
            this.position = position;
            // Glide loads the preview into the card's image view, tied to the card's context.
            Glide.with(b.getRoot().getContext())
                    .load(frame.getPreview())
                    .into(b.imageView);
            b.tvName.setText(frame.getName());

        }

        public void onClick(View v) {
            // Taps that come before a listener is set are ignored.
            if(itemClickListener != null) itemClickListener.onItemClick(position);
        }

    }

    @Override
    @NonNull
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.adapter_frame_list, parent, false);

        // Return a new holder instance
        return new FrameHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        holder.setFrame(frameList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return frameList.size();
    }
}
