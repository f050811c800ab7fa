/*
 * Lets the user pick one grade and one subject from two three-column grids, then hands both
 * choices back to the screen that opened it. The incoming "mSubID" and "mGradeID" extras are read
 * first. Two network requests then fill the grids, each list starting with a "全部" entry whose id
 * is -999. The entry whose id, as a string, matches the incoming value is highlighted; otherwise
 * index 0 is. Tapping an item updates the matching ID field, and submit returns both IDs with
 * result code 11.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.model.SubjectsBean;
import com.selvatro.sample.ui.my.adapter.SubAdapter;
import com.selvatro.sample.ui.my.model.SelectGradeBean;

import java.util.ArrayList;
import java.util.List;

public class SelectFilterActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    //年级列表
    @BindView(R.id.rv_list_grade)
    RecyclerView rvListGrade;
    //分类列表
    @BindView(R.id.rv_list_sub)
    RecyclerView rvListSub;

    /**
     * Subject entries in the same order as the names given to mSubAdapter, so an item click
     * position indexes straight into it; it is rebuilt on every successful response.
     */
    private List<SubjectsBean.DataBean.SubjectBean> mSubData;
    private SubAdapter mSubAdapter;
    /**
     * Compared as a string with each subject id; an empty value matches no id (the sentinel's is
     * "-999"), so the "全部" entry at index 0 stays highlighted.
     */
    private String mSubID;//空:全部  其他类别

    private List<SelectGradeBean.DataBean.GradeBean> mGradeData;
    private SubAdapter mGradeAdapter;
    private String mGradeID;//空:全部  其他年级

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_filter;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // Both IDs must be set before processLogics starts the requests, because their callbacks
        // compare each entry's id against them to pick the highlighted item; no presenter is used,
        // hence null.
        mSubID = getIntent().getExtras().getString("mSubID");
        mGradeID = getIntent().getExtras().getString("mGradeID");
        initToolbar();
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Grade is set up first; only the grade request shows and dismisses the progress dialog.
        initGrade();
        initSub();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("筛选");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void initSub() {
        mSubAdapter = new SubAdapter();
        rvListSub.setAdapter(mSubAdapter);
        // Three items per row.
        GridLayoutManager layoutManage = new GridLayoutManager(mActivity, 3);
        rvListSub.setLayoutManager(layoutManage);
        mSubAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvListSub, false));
        mSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight moves at once; the field below is what submit returns, with the
                // -999 sentinel mapped to "" for "全部".
                mSubAdapter.setIndex(position);
                if (mSubData.get(position).getId() == -999) {
                    mSubID = "";
                } else {
                    mSubID = mSubData.get(position).getId() + "";
                }
            }
        });
        requestBySubject();
    }

    private void requestBySubject() {
        addSubscription(apiService().getSubject(), new ApiCallback<SubjectsBean>() {

            @Override
            public void onSuccess(SubjectsBean info) {
                List<String> list = new ArrayList<>();
                int index = 0;
                mSubData = new ArrayList<>();
                // The "全部" sentinel is added before the response is checked, so the grid has at
                // least one entry even on an error code or empty data.
                mSubData.add(new SubjectsBean.DataBean.SubjectBean("全部", -999));
                // Only an error code of 1 counts as success, and only the first data element's
                // subject list is taken.
                if (1 == info.getErrorCode()) {
                    if (info.getData() != null && info.getData().size() > 0) {
                        mSubData.addAll(info.getData().get(0).getSubject());
                    }
                }
                for (int i = 0; i < mSubData.size(); i++) {
                    list.add(mSubData.get(i).getDicName());
                    // Example: mSubID "5" with ids [-999, 3, 5] gives index 2; if two ids matched,
                    // the later one would win.
                    if (mSubID.equals(mSubData.get(i).getId() + "")) {
                        index = i;
                    }
                }

                if (mSubAdapter != null) {
                    // Names and index are pushed together so the highlight refers to the freshly
                    // built list.
                    mSubAdapter.setNewData(list);
                    mSubAdapter.setIndex(index);
                }

            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initGrade() {
        mGradeAdapter = new SubAdapter();
        rvListGrade.setAdapter(mGradeAdapter);
        GridLayoutManager layoutManage = new GridLayoutManager(mActivity, 3);
        rvListGrade.setLayoutManager(layoutManage);
        mGradeAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvListGrade, false));
        mGradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mGradeAdapter.setIndex(position);
                if (mGradeData.get(position).getId() == -999) {
                    mGradeID = "";
                } else {
                    mGradeID = mGradeData.get(position).getId() + "";
                }
            }
        });
        requestByGrade();
    }

    private void requestByGrade() {

        // Paired with dismissProgressDialog in onFinish.
        showProgressDialog();
        addSubscription(apiService().getGrade(), new ApiCallback<SelectGradeBean>() {

            @Override
            public void onSuccess(SelectGradeBean info) {
                List<String> list = new ArrayList<>();
                int index = 0;
                mGradeData = new ArrayList<>();
                mGradeData.add(new SelectGradeBean.DataBean.GradeBean("全部", -999));
                if (1 == info.getErrorCode()) {
                    if (info.getData() != null && info.getData().size() > 0) {
                        // Unlike subjects, grades from every data element are flattened in order,
                        // skipping null or empty grade lists.
                        for (int i = 0; i < info.getData().size(); i++) {
                            if (info.getData().get(i).getGrade() != null && info.getData().get(i).getGrade().size() > 0) {
                                for (int j = 0; j < info.getData().get(i).getGrade().size(); j++) {
                                    mGradeData.add(info.getData().get(i).getGrade().get(j));
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < mGradeData.size(); i++) {
                    list.add(mGradeData.get(i).getDicName());
                    if (mGradeID.equals(mGradeData.get(i).getId() + "")) {
                        index = i;
                    }
                }
                if (mGradeAdapter != null) {
                    mGradeAdapter.setNewData(list);
                    mGradeAdapter.setIndex(index);
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    @OnClick({R.id.btn_submit})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                Intent intent = new Intent();
                intent.putExtra("mSubID", mSubID);
                intent.putExtra("mGradeID", mGradeID);
                // Callers look for result code 11; either ID may be "", meaning all.
                setResult(11, intent);
                finishActivity();
                break;
        }
    }

}
