/*
 * Lists the grades returned by getGrade in a vertical list through SelectGradeAdapter, with an
 * empty-state view shown while the adapter has no data. The screen closes itself on the
 * ACTION_CMD_SELECT broadcast. SAuthActivity listens for that same action to take the chosen
 * grade's "id" and "name", so a single broadcast both delivers the choice and dismisses this
 * picker. The receiver is registered during view setup and unregistered in onDestroy.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.SelectGradeAdapter;
import com.selvatro.sample.ui.my.model.SelectGradeBean;

/**
 * 描述：
 * 选择年级
 */

public class SelectGradeActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private SelectGradeAdapter adapter;
    /**
     * Action shared with SAuthActivity. A sender must put an int "id" and a string "name" in the
     * extras for SAuthActivity to read the grade.
     */
    public static final String ACTION_CMD_SELECT = "ACTION_CMD_SELECT";
    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_CMD_SELECT:
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cmdReceiver != null) {
            unregisterReceiver(cmdReceiver);
        }
    }

    private IntentFilter cmdIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CMD_SELECT);
        return intentFilter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_grade;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRecyle();
        // Registered during setup so the picker can close on a selection broadcast and
        // unregistered in onDestroy.
        registerReceiver(cmdReceiver, cmdIntentFilter());
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        requestByGrade();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("年级");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void initRecyle() {
        adapter = new SelectGradeAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
    }

    /**
     * 获取年级列表
     */
    private void requestByGrade() {
        showProgressDialog();
        addSubscription(apiService().getGrade(),
                new ApiCallback<SelectGradeBean>() {
                    @Override
                    public void onSuccess(SelectGradeBean info) {
                        // Error code 1 counts as success and replaces the list. Otherwise the
                        // server message is shown and the list keeps its current content,
                        // initially the empty view.
                        if (1 == info.getErrorCode()) {
                            adapter.setNewData(info.getData());
                        } else {
                            showToastError(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToastError(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress dialog opened at the start of requestByGrade.
                        dismissProgressDialog();
                    }
                });
    }
}
