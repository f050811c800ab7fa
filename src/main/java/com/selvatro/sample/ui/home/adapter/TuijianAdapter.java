/*
 * Binds recommendation items into item_home_tuijian rows, loading each image with Glide and
 * setting the title text.
 */
package com.selvatro.sample.ui.home.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.home.model.TuijianBean;

public class TuijianAdapter extends BaseQuickAdapter<TuijianBean.DataBean, BaseViewHolder> {

    public TuijianAdapter() {
        super(R.layout.item_home_tuijian, null);
    }
    @Override
    protected void convert(BaseViewHolder items, TuijianBean.DataBean info) {
        Glide.with(mContext).load(info.getImg()).into((ImageView) items.getView(R.id.iv_item_img));
        items.setText(R.id.tv_title,info.getTitles());
        // Taps on the image container and the title go to the adapter's child-click listener, not
        // the item-click listener.
        items.addOnClickListener(R.id.riv_item);
        items.addOnClickListener(R.id.tv_title);
    }
}
