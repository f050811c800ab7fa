/*
 * Binds video list entries into rows with a cover image, title and teacher name.
 */
package com.selvatro.sample.ui.home.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.home.model.VideoListBean;

public class VedioListAdapter extends BaseQuickAdapter<VideoListBean.DataBean.ListBean, BaseViewHolder> {

    public VedioListAdapter() {
        super(R.layout.item_home_vedio_list, null);
    }

    @Override
    protected void convert(BaseViewHolder items, VideoListBean.DataBean.ListBean info) {
        Glide.with(mContext).load(info.getImgUrl()).into((ImageView) items.getView(R.id.iv_item));
        items.setText(R.id.tv_title, info.getTitle());
        items.setText(R.id.tv_item_t, info.getTeacher());
        // Both the row root and rv_tmp are registered as child-click targets, so the adapter's
        // child-click listener receives taps on either view by its id.
        items.addOnClickListener(R.id.ll_root);
        items.addOnClickListener(R.id.rv_tmp);
    }
}
