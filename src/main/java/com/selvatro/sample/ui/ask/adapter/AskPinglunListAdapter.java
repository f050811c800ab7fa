/*
 * Reuses the question row layout for comment entries, filling avatar, name, time, content and the
 * first attached image. It hides the count, answer label, grade/subject and tv_item_tmp views that
 * the layout carries for questions. Taps on the avatar and the image reach the host through the
 * adapter's child click listener.
 */
package com.selvatro.sample.ui.ask.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.ask.model.AskPinglunBean;

public class AskPinglunListAdapter extends BaseQuickAdapter<AskPinglunBean.DataBean.ListBean, BaseViewHolder> {

	public AskPinglunListAdapter() {
		super(R.layout.item_ask_list, null);
	}

	@Override
	protected void convert(BaseViewHolder items, AskPinglunBean.DataBean.ListBean info) {
		Glide.with(mContext).load(info.getHeadimg()).into((ImageView) items.getView(R.id.iv_avatar));
		items.setText(R.id.tv_item_name, info.getName());
		items.setText(R.id.tv_item_time, info.getCreateTime());
		items.setText(R.id.tv_item_content, info.getContent());
		// A null or empty image list hides the image view; unlike the question list, no error
		// placeholder is set here.
		if (null != info.getImgUrl() && info.getImgUrl().size() > 0) {
			Glide.with(mContext).load(info.getImgUrl().get(0).getImgUrl()).into((ImageView) items.getView(R.id.iv_item_img));
			items.setGone(R.id.iv_item_img, true);
		} else {
			items.setGone(R.id.iv_item_img, false);
		}
		items.setGone(R.id.tv_item_number, false);
		items.setGone(R.id.tv_item_huida, false);
		items.setGone(R.id.tv_item_type, false);
		items.setGone(R.id.tv_item_tmp, false);
		items.addOnClickListener(R.id.iv_avatar);
		items.addOnClickListener(R.id.iv_item_img);
	}

}
