/*
 * Builds a two-level grade picker: each outer row shows a group title and a nested three-column
 * grid of its grades, and tapping a grade sends an ACTION_CMD_SELECT broadcast carrying its id,
 * pid and dicName.
 */
package com.selvatro.sample.ui.my.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.model.SelectGradeBean;

public class SelectGradeAdapter extends BaseQuickAdapter<SelectGradeBean.DataBean, BaseViewHolder> {

    public SelectGradeAdapter() {
        super(R.layout.item_select_grade, null);
    }

    @Override
    protected void convert(BaseViewHolder items, SelectGradeBean.DataBean info) {
        items.setText(R.id.tv_title, info.getDicName());

        // Each bind creates a new inner adapter and layout manager, so a rebound row loses any
        // state of its previous grid.
        RecyclerView rvList = items.getView(R.id.rv_list);
        SelectGradeItemAdapter adapter = new SelectGradeItemAdapter();
        rvList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        adapter.setNewData(info.getGrade());

        // The adapter parameter here is the inner grade adapter, which shadows the local one; its
        // item at the tapped position is a GradeBean.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SelectGradeBean.DataBean.GradeBean itemData = (SelectGradeBean.DataBean.GradeBean) adapter.getItem(position);
                // This unqualified call goes to the enclosing SelectGradeAdapter, so every outer
                // row is rebound and every nested grid rebuilt.
                notifyDataSetChanged();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", itemData.getId());
                bundle.putInt("pid", itemData.getPid());
                bundle.putString("name", itemData.getDicName());
                // The selection leaves this adapter only through this broadcast, so a receiver
                // must be registered for ACTION_CMD_SELECT to read the id, pid and name extras.
                intent.setAction("ACTION_CMD_SELECT");
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent);
            }
        });
    }
}
