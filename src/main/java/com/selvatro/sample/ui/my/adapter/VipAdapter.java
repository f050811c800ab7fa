/*
 * Renders membership plans as item_vip cards with discount price, name and a struck-through
 * original price, shows a recommended badge for status 1, and highlights the card at the selected
 * index.
 */
package com.selvatro.sample.ui.my.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.VipBean;

public class VipAdapter extends BaseQuickAdapter<VipBean.DataBean, BaseViewHolder> {
    /**
     * Starts at 0, so the first plan is highlighted until setIndex picks another.
     */
    private int index = 0;

    public VipAdapter() {
        super(R.layout.item_vip, null);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder items, VipBean.DataBean info) {
        items.setText(R.id.tv_point, info.getDiscountPrice());
        items.setText(R.id.tv_item_title, info.getName());
        items.setText(R.id.tv_item_point, "￥" + info.getOriginalPrice());

        TextView tvItemPoint = items.getView(R.id.tv_item_point);
        // The strike-through flag is ORed onto the current paint flags so the flags already set on
        // the view are kept.
        tvItemPoint.getPaint().setFlags(tvItemPoint.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        // With this library setGone(id, true) makes the badge visible and false removes it, so
        // only status-1 plans show the recommended image.
        if (info.getStatus() == 1) {
            items.setImageResource(R.id.iv_flag, R.mipmap.ic_flag_tuijian);
            items.setGone(R.id.iv_flag, true);
        } else {
            items.setGone(R.id.iv_flag, false);
        }
        // Matches adapter position against index; calling setIndex rebinds all cards so only one
        // keeps the red background.
        if (index == items.getAdapterPosition()) {
            items.setBackgroundRes(R.id.rl_root, R.drawable.shape_radius_red_2);
        } else
            items.setBackgroundRes(R.id.rl_root, R.drawable.shape_radius_gray_2);
    }
}
