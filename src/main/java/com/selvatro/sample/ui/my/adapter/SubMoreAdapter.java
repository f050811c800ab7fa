/*
 * Shows SubMoreBean items as chips in the same layout as the single-choice chips, but each chip's
 * highlight comes from the item's own isSelect flag, allowing several selections.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.SubMoreBean;

public class SubMoreAdapter extends BaseQuickAdapter<SubMoreBean, BaseViewHolder> {
    public SubMoreAdapter() {
        super(R.layout.item_auth_t_sub, null);
    }

    @Override
    protected void convert(BaseViewHolder items, SubMoreBean info) {
        items.setText(R.id.tv_item, info.getName());

        // The adapter keeps no selection of its own; callers must change isSelect on the item and
        // notify the adapter before the chip is redrawn.
        if (info.isSelect()) {
            items.setBackgroundRes(R.id.tv_item, R.drawable.shape_radius_blue_5_s);
            items.setTextColor(R.id.tv_item, mContext.getResources().getColor(R.color.fontWhite));
        } else {
            items.setBackgroundRes(R.id.tv_item, R.drawable.shape_radius_gray_5);
            items.setTextColor(R.id.tv_item, mContext.getResources().getColor(R.color.font999999));
        }
    }
}
