/*
 * Renders the exchangeable rewards as item_integral_swap cards with price, required points and a
 * type flag, and highlights the one card whose adapter position equals the selected index.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.IntegralSwapBean;

public class IntegralSwapAdapter extends BaseQuickAdapter<IntegralSwapBean.DataBean, BaseViewHolder> {
    /**
     * Starts at 0, so the first card is highlighted before any setIndex call.
     */
    private int index = 0;

    public IntegralSwapAdapter() {
        super(R.layout.item_integral_swap, null);
    }

    /**
     * Rebinds every row because both the old and the new highlighted card must change background.
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder items, IntegralSwapBean.DataBean info) {
        items.setText(R.id.tv_point, info.getPrice());
        items.setText(R.id.tv_item_point, "只需" + info.getNums() + "积分");
        // Type 1 gets the huafei flag; every other type falls back to the xianjin flag.
        if (info.getTypes() == 1) {
            items.setImageResource(R.id.iv_flag, R.mipmap.ic_flag_huafei);
        } else {
            items.setImageResource(R.id.iv_flag, R.mipmap.ic_flag_xianjin);
        }
        if (index == items.getAdapterPosition()) {
            items.setBackgroundRes(R.id.rl_root,R.drawable.shape_radius_red_2);
        }else {
            items.setBackgroundRes(R.id.rl_root,R.drawable.shape_radius_gray_2);
        }
    }
}
