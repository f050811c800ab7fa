/*
 * Lists schools in item_auth_t_select_school rows, each showing only the school name.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.SchoolBean;

public class SelectSchoolAdapter extends BaseQuickAdapter<SchoolBean.DataBean.ListBean, BaseViewHolder> {
    public SelectSchoolAdapter() {
        super(R.layout.item_auth_t_select_school, null);
    }

    @Override
    protected void convert(BaseViewHolder items, SchoolBean.DataBean.ListBean info) {
        items.setText(R.id.tv_item,info.getName());
    }
}
