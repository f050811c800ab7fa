/*
 * Shows a paged, pull-to-refresh list of schools fetched from getDataGridList, and broadcasts the
 * picked school's id and name before closing. onResume and the swipe gesture both go through
 * onRefresh, which resets to page 1. Load-more advances currPage only while it stays within
 * pageTotle. requestBySchoolList sends currPage and pageSize, then replaces the list for page 1 or
 * appends for later pages. The fields currPage, pageTotle and pageSize are shared by refresh,
 * load-more and the response callback, and a failed request rolls currPage back so the same page
 * is asked for again.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.SelectSchoolAdapter;
import com.selvatro.sample.ui.my.model.SchoolBean;

import java.util.HashMap;
import java.util.Map;

/**
 * ==============================================
 * <p>
 * 描 述： 学生认证 - 选择学校
 * <p>
 * ==============================================
 */
public class AuthSelectSchoolActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created in initRecyle; every response from requestBySchoolList is written into it.
     */
    private SelectSchoolAdapter mSelectSchoolAdapter;
    private SearchView searchView;

    /**
     * 1-based page number sent as pageNo: set to 1 by onRefresh, raised by load-more, and lowered
     * again when a later page fails.
     */
    private int currPage = 1;
    /**
     * Total page count, recomputed after each successful response; while it is still 0, the
     * load-more check (2 <= 0) fails and the list is marked fully loaded.
     */
    private int pageTotle = 0;
    /**
     * Rows per page, sent with every request and used to derive pageTotle.
     */
    private int pageSize = 20;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen becomes visible, so returning to it replaces
        // whatever was loaded before.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_select_school;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRecyle();
        // Lets the pull-down gesture call onRefresh.
        swipeRefreshWidget.setOnRefreshListener(this);
        // No presenter is created; this screen sends its requests itself through apiService.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("选择所在学校");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化RecycleView
     */
    private void initRecyle() {
        // 适配器
        mSelectSchoolAdapter = new SelectSchoolAdapter();
        rvList.setAdapter(mSelectSchoolAdapter);
        // 布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        // 空布局
        mSelectSchoolAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        // 加载更多
        mSelectSchoolAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            // loadMore不一定在主线程中执行，所以这里需要postDelayed一下
            @Override
            public void onLoadMoreRequested() {
                // Example: with pageTotle 3 and currPage 2, the check passes and page 3 is
                // requested; at currPage 3 it fails and the adapter is told everything is loaded.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 判断是否还有分页
                        if ((currPage + 1) <= pageTotle) {
                            // Raised before the request so that requestBySchoolList sends the next
                            // page number; the failure branches undo this.
                            currPage++;
                            requestBySchoolList();
                        } else {
                            // 全部加载完成
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks the list as complete so the footer stops asking for
                                    // more pages.
                                    mSelectSchoolAdapter.loadMoreEnd();
                                }
                            });
                        }
                    }
                }, 200);
            }
        }, rvList);

        // 条目的点击
        mSelectSchoolAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast assumes every adapter item is a ListBean, which holds because only
                // getList results are added.
                SchoolBean.DataBean.ListBean info = (SchoolBean.DataBean.ListBean) adapter.getItem(position);

                // 向学生认证的页面发送广播信息
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", info.getId());
                bundle.putString("name", info.getName());
                // The extras "id" and "name" carry the chosen school, so a receiver must use this
                // action string and these keys.
                intent.setAction("ACTION_CMD_SELECT_0"); // 条用这个名字的广播
                intent.putExtras(bundle);
                sendBroadcast(intent);
                // The screen closes right after the broadcast; the result goes out only through
                // the broadcast.
                finishActivity();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the response replace the list instead of appending to it.
        currPage = 1;
        requestBySchoolList();
    }

    /* 请求网络 */

    /**
     * 列表信息
     */
    private void requestBySchoolList() {
        showProgressDialog();
        // The swipe spinner is shown for load-more requests as well; onFinish hides both
        // indicators.
        swipeRefreshWidget.setRefreshing(true);

        Map<String, Object> mData = new HashMap<String, Object>();
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);

        addSubscription(apiService().getDataGridList(mData), new ApiCallback<SchoolBean>() {
            @Override
            public void onSuccess(SchoolBean info) {
                if (1 == info.getErrorCode()) {
                    // 处理总页数
                    pageTotle = info.getData().getCount() / pageSize;
                    if (0 != (info.getData().getCount() % pageSize)) {
                        pageTotle += 1;
                    }
                    if (currPage == 1) {
                        // 下拉显示
                        mSelectSchoolAdapter.setNewData(info.getData().getList());
                    } else {
                        // 滑动显示
                        mSelectSchoolAdapter.addData(info.getData().getList());
                    }
                    // Re-arms load-more so that scrolling to the end can request the next page.
                    mSelectSchoolAdapter.loadMoreComplete(); // 加载更多完成
                } else {
                    showToastError(info.getMsg());
                    // Steps back to the page that last loaded, so the next load-more retries the
                    // one that failed; page 1 is never lowered below 1.
                    if (currPage > 1) currPage--;
                    mSelectSchoolAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                mSelectSchoolAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                swipeRefreshWidget.setRefreshing(false);
            }
        });
    }


}
