/*
 * Shows the user's VIP purchase records as a paged list. Pull-to-refresh and the adapter's
 * load-more both go through requestByVipMsgList, and they share currPage and pageTotle. The
 * response callback replaces the list on page 1 and appends on later pages. On an error it steps
 * currPage back so the same page is retried. The screen has no presenter; the request goes
 * straight through apiService and addSubscription.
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
import com.selvatro.sample.ui.my.adapter.VipMsgAdapter;
import com.selvatro.sample.ui.my.model.VipMsgBean;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class VipMsgActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private VipMsgAdapter adapter;

    //分页参数
    private int currPage = 1;
    /**
     * Number of pages, worked out from the server's total count. It is 0 until the first
     * successful response, so load-more ends right away before then.
     */
    private int pageTotle = 0;
    /**
     * Sent as pageSize and also used to turn the total count into pages, so the two always agree.
     */
    private int pageSize = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRecyle();
        swipeRefreshWidget.setOnRefreshListener(this);
        // Returning null means this screen uses no presenter.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // The first load takes the same path as a pull-to-refresh and starts from page 1.
        onRefresh();
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("会员购买记录");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化列表
     */
    private void initRecyle() {
        //创建适配器
        adapter = new VipMsgAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        // The adapter shows this layout when its data list is empty.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));

        //上拉加载监听
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page check runs 200 ms after load-more fires, posted on the list view.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: count 45 gives pageTotle 3. On page 3 the check 4 <= 3 fails,
                        // so loadMoreEnd stops further requests.
                        if (currPage + 1 <= pageTotle) {
                            currPage++;
                            requestByVipMsgList();
                        } else {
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
        // Resetting to page 1 makes the response replace the list instead of appending to it.
        currPage = 1;//初始化分页
        requestByVipMsgList();
    }

    /**
     * 加载列表
     */
    private void requestByVipMsgList() {
        // Both the dialog and the swipe spinner are cleared in onFinish.
        showProgressDialog();
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        // The user id is read from shared preferences and defaults to 0 when it is not stored.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getVipMsgList(mData), new ApiCallback<VipMsgBean>() {
            @Override
            public void onSuccess(VipMsgBean info) {
                if (1 == info.getErrorCode()) {
                    // This is ceiling division. For count 45: 45 / 20 = 2, and the remainder 5
                    // adds a page, giving 3. Count 40 gives exactly 2.
                    pageTotle = info.getData().getCount() / pageSize;
                    if (info.getData().getCount() % pageSize != 0) {
                        pageTotle = pageTotle + 1;
                    }

                    if (currPage == 1) {//初次刷新
                        adapter.setNewData(info.getData().getList());
                    } else {//加载更多
                        adapter.addData(info.getData().getList());
                    }

                    adapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Undoes the increment from load-more so that the next attempt asks for the
                    // same page. Page 1 is never decremented.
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
                swipeRefreshWidget.setRefreshing(false);
            }
        });
    }
}
