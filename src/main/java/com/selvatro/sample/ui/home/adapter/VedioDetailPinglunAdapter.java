/*
 * Binds comment entries into rows that show the author's avatar, name, creation time and text.
 */
package com.selvatro.sample.ui.home.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.home.model.PinglunBean;

public class VedioDetailPinglunAdapter extends BaseQuickAdapter<PinglunBean.DataBean.ListBean, BaseViewHolder> {

    public VedioDetailPinglunAdapter() {
        super(R.layout.item_home_vedio_detail_pinglun, null);
    }

    @Override
    protected void convert(BaseViewHolder items, PinglunBean.DataBean.ListBean info) {
        // The same logo image serves as the placeholder while loading and as the fallback when the
        // avatar fails to load or its address is empty.
        Glide.with(mContext).load(info.getHeadimg()).placeholder(R.mipmap.ic_logo_20).error(R.mipmap.ic_logo_20).into((ImageView) items.getView(R.id.iv_avatar));
        items.setText(R.id.tv_item_name, info.getName());
        items.setText(R.id.tv_item_time, info.getCreateTime());
        items.setText(R.id.tv_item_content, info.getContent());
    }
}
