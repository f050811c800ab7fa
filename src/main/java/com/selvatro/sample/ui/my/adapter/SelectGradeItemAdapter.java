/*
 * Draws one grade of a nested grade grid as a button labelled with its dicName; click handling is
 * attached by the outer grade adapter.
 */
package com.selvatro.sample.ui.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.SelectGradeBean;

public class SelectGradeItemAdapter extends BaseQuickAdapter<SelectGradeBean.DataBean.GradeBean, BaseViewHolder>  {
    public SelectGradeItemAdapter() {
        super(R.layout.item_select_grade_item, null);
    }

    @Override
    protected void convert(BaseViewHolder items, SelectGradeBean.DataBean.GradeBean info) {
        items.setText(R.id.btn_00, info.getDicName());
    }
}
