/*
 * Adapter for the grid of images chosen for a question. It keeps its own copy of the images and
 * adds one grey add cell at the end while fewer than maxImgCount are chosen. Each view holder
 * records, at bind time, the value its click reports: the image's index, or IMAGE_ITEM_ADD for the
 * add cell.
 */
package com.selvatro.sample.ui.ask.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.selvatro.sample.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the chosen images, followed by an add cell while fewer than maxImgCount are chosen.
 * A click on an image reports its index, a click on the add cell {@link #IMAGE_ITEM_ADD}.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    /**
     * Negative, so it never equals the index of a real image.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /** Plain grey square for the add cell. */
    private static final int ADD_CELL_COLOR = 0xFFDDDDDD;

    private final int maxImgCount;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Holds only real images; the add cell is never stored in it.
     */
    private List<ImageItem> mData;
    private boolean isAdded; // the add cell is shown
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach the adapter. With a
     * maximum of 9 and 3 images, isAdded is true, there are 4 items, and position 3 is the add
     * cell; with 9 images the add cell is dropped.
     */
    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        isAdded = mData.size() < maxImgCount;
        notifyDataSetChanged();
    }

    /**
     * @return the chosen images, without the add cell
     */
    public List<ImageItem> getImages() {
        // Returns a copy, so callers can't change the adapter's data without calling setImages.
        return new ArrayList<>(mData);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The add cell, when shown, is one item beyond the images.
        return isAdded ? mData.size() + 1 : mData.size();
    }

    class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iv_img;
        /**
         * Set in bind, so a recycled holder reports the position it was last bound to.
         */
        private int clickPosition;

        SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        void bind(int position) {
            itemView.setOnClickListener(this);
            // The add cell is always the last position, and only while isAdded is true.
            if (isAdded && position == getItemCount() - 1) {
                // Cancels any image load still pending for this recycled view, so it can't
                // overwrite the grey square when it completes.
                Glide.clear(iv_img);
                iv_img.setImageDrawable(new ColorDrawable(ADD_CELL_COLOR));
                clickPosition = IMAGE_ITEM_ADD;
            } else {
                Glide.with(mContext).load(mData.get(position).path).centerCrop().into(iv_img);
                clickPosition = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }
    }
}
