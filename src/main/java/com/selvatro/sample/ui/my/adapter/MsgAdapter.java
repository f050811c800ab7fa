/*
 * Shows each message entry in an item_msg row as its text and creation time.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.MsgBean;

public class MsgAdapter extends BaseQuickAdapter<MsgBean.DataBean.ListBean, BaseViewHolder> {
    public MsgAdapter() {
        super(R.layout.item_msg, null);
    }

    @Override
    protected void convert(BaseViewHolder items, MsgBean.DataBean.ListBean info) {
        items.setText(R.id.tv_item_title, info.getMsg());
        items.setText(R.id.tv_item_time, info.getCreateTime());
    }
}
