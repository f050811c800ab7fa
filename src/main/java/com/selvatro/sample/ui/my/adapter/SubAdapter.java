/*
 * Shows plain strings as selectable chips, painting the chip whose adapter position equals the
 * selected index blue with white text and all others grey.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;

public class SubAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * -1 matches no adapter position, since positions start at 0, so nothing is highlighted until
     * setIndex is called.
     */
    private int index = -1;

    public SubAdapter() {
        super(R.layout.item_auth_t_sub, null);
    }

    /**
     * Redraws all chips so the previous selection loses its highlight.
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder items, String info) {
        items.setText(R.id.tv_item, info);
        if (index == items.getAdapterPosition()) {
            items.setBackgroundRes(R.id.tv_item, R.drawable.shape_radius_blue_5_s);
            items.setTextColor(R.id.tv_item, mContext.getResources().getColor(R.color.fontWhite));
        } else {
            items.setBackgroundRes(R.id.tv_item, R.drawable.shape_radius_gray_5);
            items.setTextColor(R.id.tv_item, mContext.getResources().getColor(R.color.font999999));
        }
    }
}
