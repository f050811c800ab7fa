/*
 * A paged message list with pull-to-refresh and load-more. onRefresh resets currPage to 1 and
 * fetches. Load-more moves to the next page only while currPage is below pageTotle, which is
 * recalculated from the server's count after each successful response. Page 1 replaces the
 * adapter's data and later pages are appended. A failure rolls currPage back, so the next attempt
 * asks for the same page.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.MsgAdapter;
import com.selvatro.sample.ui.my.model.MsgBean;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class MsgActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;

    private MsgAdapter adapter;
    private int currPage = 1;// 当前页；
    private int pageTotle = 0;// 总页数；
    private int pageSize = 10;//每页显示的数量

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRecyle();
        // Pull-to-refresh calls onRefresh on this activity.
        swipeRefreshWidget.setOnRefreshListener(this);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // The first load reuses the refresh path, so it always starts at page 1.
        onRefresh();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("消息中心");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);

    }


    private void initRecyle() {
        adapter = new MsgAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Decides after 200 ms. For example, with pageTotle 3: currPage 2 moves to 3 and
                // fetches, while currPage 3 ends loading.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 当前页+1<=总页数；
                        if (currPage + 1 <= pageTotle) {
                            currPage = currPage + 1;
                            requestByMsgList();
                        } else {
                            // loadMoreEnd is posted to the current looper, which marks that no
                            // more pages remain.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.loadMoreEnd();
                                }
                            });
                        }
                    }
                }, 200);
            }
        }, rvList);
    }

    @Override
    public void onRefresh() {
        currPage = 1;
        requestByMsgList();
    }


    /**
     * 消息列表
     */
    private void requestByMsgList() {
        showProgressDialog();
        // Both the dialog and the refresh spinner show, even for a load-more request.
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        // Falls back to 0 for userId and "" for gradeId when login stored nothing.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("gradeId", SPUtils.get(mActivity, "USER_S_GRADE_ID", ""));
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getMsgList(mData), new ApiCallback<MsgBean>() {
            @Override
            public void onSuccess(MsgBean info) {
                if (1 == info.getErrorCode()) {
                    //总页数;
                    pageTotle = info.getData().getCount() / pageSize;
                    // 总数÷每页显示的数量有剩余的时候加1，代表需要增加一页；
                    if (info.getData().getCount() % pageSize != 0) {
                        // Example: count 23 with pageSize 10 gives 23/10 = 2, and the remainder 3
                        // adds one page, so 3 pages. A count of 20 gives 2 pages, and 0 gives 0,
                        // so load-more ends immediately.
                        pageTotle = pageTotle + 1;
                    }

                    // A refresh replaces the list; later pages append.
                    if (currPage == 1) {
                        adapter.setNewData(info.getData().getList());
                    } else {
                        adapter.addData(info.getData().getList());
                    }
                    // Re-enables load-more for the next scroll to the end.
                    adapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Rolls back the page that failed so a retry asks for it again; page 1 is
                    // never lowered.
                    if (currPage > 1) currPage--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                adapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                // Stops the spinner whether the request succeeded or failed.
                swipeRefreshWidget.setRefreshing(false);
            }
        });
    }

}
