/*
 * Shows each membership record in an item_vip_msg row as its name and creation time.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.VipMsgBean;

public class VipMsgAdapter extends BaseQuickAdapter<VipMsgBean.DataBean.ListBean, BaseViewHolder> {
    public VipMsgAdapter() {
        super(R.layout.item_vip_msg, null);
    }

    @Override
    protected void convert(BaseViewHolder items, VipMsgBean.DataBean.ListBean info) {
        items.setText(R.id.tv_item_title, info.getName());
        items.setText(R.id.tv_item_time, info.getCreateTime());
    }
}
