/*
 * Shows the user's point balance and a paged list of point records with pull-to-refresh and
 * load-more. requestByPoint fetches the balance on every onResume. The list starts from
 * processLogics through onRefresh, which resets to page 1, and the adapter's load-more listener
 * advances currPage until it passes pageTotle. requestByPointList is the one list request: page 1
 * replaces the adapter data, later pages append, and a failed later page steps currPage back so
 * the same page is requested again.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.IntegralAdapter;
import com.selvatro.sample.ui.my.model.IntegralBean;
import com.selvatro.sample.ui.my.model.UserPointMsgBean;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class IntegralActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_point)
    TextView tvPoint;
    private IntegralAdapter adapter;

    /**
     * currPage is 1-based; pageTotle is recomputed from the server count on each successful page
     * and is 0 before the first one, so a load-more trigger before then ends the list.
     */
    private int currPage = 1;
    private int pageTotle = 0;
    /**
     * Sent as the page size and used as the divisor for pageTotle.
     */
    private int pageSize = 20;

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the balance each time the activity resumes, including the first time.
        requestByPoint();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRecyle();
        swipeRefreshWidget.setOnRefreshListener(this);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Loads the first page once the views are set up.
        onRefresh();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("积分中心");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.tv_swap, R.id.iv_shuoming})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_shuoming:
                // Opens BaseWebViewActivity with the title 积分规则 and the rules page address.
                Bundle bundle2 = new Bundle();
                bundle2.putString("webFrom", "url");
                bundle2.putString("webTitle", "积分规则");
                bundle2.putString("webPath", "https://app.sample.example/school/api/eduIntegralHelp/getIntegralHelp");
                openActivity(BaseWebViewActivity.class, bundle2);
                break;
            case R.id.tv_swap:
                openActivity(IntegralSwapActivity.class);
                break;
            default:
                break;
        }
    }

    private void initRecyle() {
        adapter = new IntegralAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);

        // The empty view appears while the adapter holds no items, for example when page 1 comes
        // back with an empty list.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 没有更多页时结束加载，否则请求下一页
                        if (currPage + 1 > pageTotle) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.loadMoreEnd();
                                }
                            });
                        } else {
                            currPage++;
                            requestByPointList();
                        }
                    }
                }, 200);
            }
        }, rvList);
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response replace the adapter data instead of appending to it.
        currPage = 1;
        requestByPointList();
    }

    /**
     * 获取积分明细
     */
    private void requestByPointList() {
        showProgressDialog();
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        // The stored user id is sent as the value itself, while InfoActivity sends its string
        // form.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getIntegralList(mData),
                new ApiCallback<IntegralBean>() {
                    @Override
                    public void onSuccess(IntegralBean info) {
                        if (1 == info.getErrorCode()) {
                            // Ceiling division: count 45 gives 45 / 20 = 2 plus 1 for the
                            // remainder 5, so 3 pages; count 40 gives exactly 2, and count 0 gives
                            // 0.
                            pageTotle = info.getData().getCount() / pageSize;
                            if (info.getData().getCount() % pageSize != 0) {
                                pageTotle = pageTotle + 1;
                            }
                            if (currPage == 1) {
                                adapter.setNewData(info.getData().getList());
                            } else {
                                adapter.addData(info.getData().getList());
                            }
                            adapter.loadMoreComplete();
                        } else {
                            showToastError(info.getMsg());
                            // Stepping back after a failed later page makes the next load-more ask
                            // for that page again; page 1 is never decremented.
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
                        // Clears both the progress dialog and the pull-to-refresh spinner that
                        // were set at the start of the request.
                        dismissProgressDialog();
                        swipeRefreshWidget.setRefreshing(false);
                    }
                });
    }


    /**
     * 获取我的积分
     */
    private void requestByPoint() {
        Map<String, Object> mData = new HashMap<>();
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        addSubscription(apiService().getUserPoint(mData),
                new ApiCallback<UserPointMsgBean>() {
                    @Override
                    public void onSuccess(UserPointMsgBean info) {
                        // A code other than 1 shows "0"; a request failure leaves the previous
                        // text as it was.
                        if (1 == info.getErrorCode()) {
                            tvPoint.setText(info.getData().getIntegral());
                        } else {
                            tvPoint.setText("0");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
