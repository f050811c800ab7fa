/*
 * Binds each points-history entry to an item_integral row, showing its name, creation time and a
 * signed point amount coloured by its status.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.IntegralBean;

public class IntegralAdapter extends BaseQuickAdapter<IntegralBean.DataBean.ListBean, BaseViewHolder> {
    public IntegralAdapter() {
        super(R.layout.item_integral, null);
    }

    @Override
    protected void convert(BaseViewHolder items, IntegralBean.DataBean.ListBean info) {
        items.setText(R.id.tv_item_title, info.getName());
        items.setText(R.id.tv_item_time, info.getCreateTime());
        // Status 0 is shown as a deduction, so nums 20 becomes "-20" in fontRed; every other
        // status value is shown as a gain, "+20" in colorPrimary.
        if (info.getStatus() == 0) {
            items.setText(R.id.tv_item_point, "-" + info.getNums());
            items.setTextColor(R.id.tv_item_point, mContext.getResources().getColor(R.color.fontRed));
        } else {
            items.setText(R.id.tv_item_point, "+" + info.getNums());
            items.setTextColor(R.id.tv_item_point, mContext.getResources().getColor(R.color.colorPrimary));
        }
    }
}
