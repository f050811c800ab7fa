/*
 * Shows one page of the video list for a single subject, with pull-to-refresh, load-more and an
 * empty view in a RecyclerView, filtered by subject and class. The subject comes first from the
 * arguments Bundle, and later from currPage when the host activity selects this page. Either path,
 * like a swipe refresh or a class-selection broadcast, calls onRefresh, which restarts at page 1.
 * Load-more asks for the next page only while it stays within the total computed from the last
 * response, and a failure steps the page number back so a retry asks for the same page.
 */
package com.selvatro.sample.ui.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPFragment;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.OnFragmentChangeLis;
import com.selvatro.sample.ui.home.adapter.VedioListAdapter;
import com.selvatro.sample.ui.home.model.VideoListBean;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoListFragment extends BaseMVPFragment implements OnFragmentChangeLis.OnFragmentChangeLisGoods, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private VedioListAdapter mVedioListAdapter;

    private String subjectId = "";
    private String subjectName = "";
    private String classId = "";
    /**
     * Pager index last passed in through currPage.
     */
    private int mCurrPage;
    /**
     * 1-based number of the page last requested; onRefresh resets it to 1.
     */
    private int currPage = 1;
    /**
     * Page total derived from the item count in the last successful response; it stays 0 until
     * then, which stops load-more.
     */
    private int pageTotle = 0;
    private int pageSize = 10;

    /**
     * Undoes the registration made in initViewsAndPresenter, so the receiver lives only as long as
     * this fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cmdReceiver != null) {
            mActivity.unregisterReceiver(cmdReceiver);
        }
    }

    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CMD_SELECT":
                    // The int extra is turned into text, and Bundle.getInt gives 0 when the extra
                    // is absent; the refresh then reloads the list from page 1 under the new
                    // class.
                    classId = intent.getExtras().getInt("id") + "";
                    if (!TextUtils.isEmpty(classId)) {
                        onRefresh();
                    }
                    break;
            }
        }
    };

    private IntentFilter cmdIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CMD_SELECT");
        return intentFilter;
    }

    /**
     * Reads the subject as soon as the host attaches arguments, before the view exists, so
     * processLogics can load the first page; the bundle must not be null.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        subjectId = bundle.getString("subjectId", "");
        subjectName = bundle.getString("subjectName", "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_video_list;
    }

    /**
     * Registers with the host, which must be a VideoListActivity or the cast fails, then wires the
     * refresh, the list and the class-selection receiver, which onDestroyView removes.
     */
    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        ((VideoListActivity) getActivity()).setOnFragmentChangeLis(this);
        swipeRefreshWidget.setOnRefreshListener(this);
        initRecyle();
        mActivity.registerReceiver(cmdReceiver, cmdIntentFilter());
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // The "all" page also has a non-empty name, so every page the activity creates loads here.
        if (!TextUtils.isEmpty(subjectName)) {
            onRefresh();
        }
    }

    @Override
    public void currPage(int mCurrPage, Boolean isFirstLoad, Bundle bundle) {

        // Replaces the subject with the Bundle the activity stored for this page and reloads from
        // page 1 on every selection; isFirstLoad is only logged.
        this.mCurrPage = mCurrPage;
        subjectId = bundle.getString("subjectId", "");
        subjectName = bundle.getString("subjectName", "");
        LogUtils.i("--页面信息--" + mCurrPage + "--" + isFirstLoad + "--" + subjectId + "--" + subjectName);
        if (!TextUtils.isEmpty(subjectName)) {
            onRefresh();
        }
    }

    /**
     * 初始化列表
     **/
    private void initRecyle() {
        mVedioListAdapter = new VedioListAdapter();
        rvList.setAdapter(mVedioListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        /** 设置没有内容时的空布局 **/
        mVedioListAdapter.setEmptyView(getActivity().getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        /** 上拉加载 **/
        mVedioListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Checks after 200 ms; the next page is requested only while currPage + 1 ≤
                // pageTotle, otherwise the footer switches to its end state.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currPage + 1 <= pageTotle) {
                            currPage++;
                            requestByVideoList();
                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mVedioListAdapter.loadMoreEnd();
                                }
                            });
                        }
                    }
                }, 200);
            }
        }, rvList);
        /** 条目点击事件 **/
        mVedioListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening a video needs a login; without one the login screen opens instead.
                if (AppUtils.isLogin(mActivity)) {
                    VideoListBean.DataBean.ListBean video = (VideoListBean.DataBean.ListBean) adapter.getItem(position);
                    openActivity(VideoDetailNewActivity.class, VideoDetailNewActivity.extrasOf(video));
                } else
                    openActivity(LoginActivity.class);
            }
        });
    }

    @Override
    public void onRefresh() {
        currPage = 1;
        requestByVideoList();
    }

    private void requestByVideoList() {
        showProgressDialog();
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        mData.put("classId", classId);
        // The "all" entry's id "-1" is sent as an empty subject filter.
        mData.put("subjectId", "-1".equals(subjectId) ? "" : subjectId);
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getFragmentVideoList(mData), new ApiCallback<VideoListBean>() {
            @Override
            public void onSuccess(VideoListBean info) {
                if (1 == info.getErrorCode()) {
                    // Rounds the page count up: 25 items at 10 per page gives 2, plus 1 for the
                    // remainder, so 3 pages.
                    pageTotle = info.getData().getCount() / pageSize;
                    if (info.getData().getCount() % pageSize != 0)
                        pageTotle++;
                    // Page 1 replaces the list, which covers refreshes and subject changes; later
                    // pages are appended.
                    if (currPage == 1) {
                        mVedioListAdapter.setNewData(info.getData().getList());
                    } else {
                        mVedioListAdapter.addData(info.getData().getList());
                    }
                    mVedioListAdapter.loadMoreComplete();/** 上拉结束动画 **/
                } else {
                    showToastError(info.getMsg());
                    // Steps back from the page that just failed so the next load-more retries it;
                    // page 1 is left as it is.
                    if (currPage > 1) currPage--;
                    mVedioListAdapter.loadMoreFail();/** 上拉显示 加载异常 布局*/
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                mVedioListAdapter.loadMoreFail();/** 上拉显示 加载异常 布局*/
            }

            @Override
            public void onFinish() {
                // Clears both indicators set at the start of requestByVideoList.
                dismissProgressDialog();
                swipeRefreshWidget.setRefreshing(false);
            }
        });
    }
}
