/*
 * Binds each question entry into an item_ask_list row with avatar, name, time, content, a count
 * followed by 人, grade and subject joined by ·, and the first attached image if there is one. The
 * from value passed to the constructor decides the answer label for every row. Avatar taps reach
 * the host through the adapter's child click listener.
 */
package com.selvatro.sample.ui.ask.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.ask.model.AskListBean;

public class AskListAdapter extends BaseQuickAdapter<AskListBean.DataBean.ListBean, BaseViewHolder> {

	private int from = -1;

	public AskListAdapter(int from) {
		super(R.layout.item_ask_list, null);
		this.from = from;
	}

	@Override
	protected void convert(BaseViewHolder items, AskListBean.DataBean.ListBean info) {
		Glide.with(mContext).load(info.getHeadimg()).into((ImageView) items.getView(R.id.iv_avatar));
		items.setText(R.id.tv_item_name, info.getName());
		items.setText(R.id.tv_item_time, info.getCreateTime());
		items.setText(R.id.tv_item_content, info.getContent());
		items.setText(R.id.tv_item_number, info.getNums() + "人");
		items.setText(R.id.tv_item_type, info.getGradeName() + "·" + info.getSubjectName());
		items.addOnClickListener(R.id.iv_avatar);
		// Only the first image is shown. A null or empty list hides the image view, and a failed
		// load falls back to ic_logo_20.
		if (null != info.getImgUrl() && info.getImgUrl().size() > 0) {
			Glide.with(mContext).load(info.getImgUrl().get(0).getImgUrl()).error(R.mipmap.ic_logo_20).into((ImageView) items.getView(R.id.iv_item_img));
			items.setGone(R.id.iv_item_img, true);
		} else {
			items.setGone(R.id.iv_item_img, false);
		}
		// setGone(id, true) shows the view and false hides it. A from of 0 hides the label, 1
		// shows 已回答Ta and -1 shows 回答Ta. Any other value takes no branch, so the label keeps
		// whatever state the layout or recycled row had.
		switch (from) {
			case 0:
				items.setGone(R.id.tv_item_huida, false);
				break;
			case 1:
				items.setGone(R.id.tv_item_huida, true);
				items.setText(R.id.tv_item_huida, "已回答Ta");
				break;
			case -1:
				items.setGone(R.id.tv_item_huida, true);
				items.setText(R.id.tv_item_huida, "回答Ta");
				break;

		}
	}

}
