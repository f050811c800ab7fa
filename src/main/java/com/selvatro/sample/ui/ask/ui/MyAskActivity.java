/*
 * Shows one paged list for the user stored under USER_ID, chosen by the userType intent extra. A
 * userType of 0 loads through getAskList with that user id, and any other value loads through
 * getAskMyHuidaList. userType also sets the toolbar title and is handed to AskListAdapter.
 * onResume and a pull both restart at page 1, while load-more advances currPage after a 200 ms
 * delay. Each answer sets pageTotle and either replaces or appends rows, with currPage, pageTotle
 * and userType shared by the listeners and both request methods.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.tim.model.FriendshipInfo;
import com.selvatro.sample.tim.ui.AddFriendActivity;
import com.selvatro.sample.tim.ui.ProfileActivity;
import com.selvatro.sample.ui.ask.adapter.AskListAdapter;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.my.ui.InfoActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的提问/我的回答
 */
public class MyAskActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {
    private AskListAdapter mAskListAdapter ;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * The 1-based page of the latest request. onRefresh resets it, load-more raises it, and a
     * failed answer rolls it back.
     */
    private int currPage=1;
    /**
     * Page count from the latest answer. It is 0 until one arrives, so load-more ends at once.
     */
    private int pageTotle=0;
    private int pageSize=10;
    /**
     * Read from the intent in initViewsAndPresenter. A value of 0 selects the getAskList request,
     * and any other value selects the getAskMyHuidaList one.
     */
    private int userType=0;
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads page 1. This is also the first load, since processLogics does
        // nothing.
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_my;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // The caller must pass extras, and a missing userType key reads as 0.
        userType=getIntent().getExtras().getInt("userType");
        initToolbar();
        initRecyle();
        swipeRefreshWidget.setOnRefreshListener(this);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }




    private void initToolbar() {
        toolbar.setNavigationIcon( R.mipmap.ic_back);
        if(userType==0) {
            toolbar.setTitle("我的提问");
        }else{
            toolbar.setTitle("我的回答");
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }





    /**
     * 初始化RecyclerView
     */
    private void initRecyle() {
        // The adapter gets userType, where AskFragment passes -1.
        mAskListAdapter=new AskListAdapter(userType);
        rvList.setAdapter(mAskListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        mAskListAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        mAskListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page check runs 200 ms later on the UI thread, so it reads currPage and
                // pageTotle as they are at that moment.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the next page only while one remains. For example, a count of 15
                        // gives a pageTotle of 2, so page 2 loads and the next request ends
                        // paging.
                        if(currPage+1<=pageTotle){
                            currPage=currPage+1;
                            if(userType==0) {
                                requestByTiwenList();
                            }else{
                                requestByHuidaList();
                            }
                        }else{

                            // loadMoreEnd is posted to a later message instead of being called
                            // inside the delayed check.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mAskListAdapter.loadMoreEnd();
                                }
                            });
                        }

                    }
                }, 200);
            }
        }, rvList);

        mAskListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AskListBean.DataBean.ListBean info=(AskListBean.DataBean.ListBean)adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",info);
                openActivity(AskDetailActivity.class,bundle);
            }
        });
        mAskListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Routes the same way as AskFragment's child click: to login, to the friend's
                // profile, to the user's own info, or to a friend request, keyed by the poster's
                // phone.
                if(!AppUtils.isLogin(mActivity)){
                    //未登陆
                    openActivity(LoginActivity.class);
                }else {
                    AskListBean.DataBean.ListBean info=(AskListBean.DataBean.ListBean)adapter.getItem(position);
                    String identify= info.getPhone();
                    if(FriendshipInfo.getInstance().isFriend(identify)){
                        Intent intent = new Intent(mActivity, ProfileActivity.class);
                        intent.putExtra("identify", identify);
                        intent.putExtra("avatvr", info.getHeadimg());
                        startActivity(intent);
                    }else{
                        String myPhone=SPUtils.get(mActivity,"USER_PHONE","").toString();
                        //判断是否是自己
                        if(identify.equals(myPhone)){
                            //打开自己资料
                            openActivity(InfoActivity.class);
                        }else{
                            //打开好友请求
                            Intent person = new Intent(mActivity,AddFriendActivity.class);
                            person.putExtra("id", identify);
                            person.putExtra("name",info.getName());
                            person.putExtra("avatvr", info.getHeadimg());
                            startActivity(person);
                        }
                    }
                }

            }
        });

}




    @Override
    public void onRefresh() {
        // Back to page 1, so the answer replaces the list instead of appending to it.
        currPage=1;
        if(userType==0) {
            requestByTiwenList();
        }else{
            requestByHuidaList();
        }
    }


    /**
     * 获取我的回答
     */
    private void requestByHuidaList() {
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        mData.put("pageNo", currPage);
        // The user id comes from preferences, with 0 when none is stored.
        mData.put("userId",SPUtils.get(mActivity,"USER_ID",0));
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getAskMyHuidaList(mData), new ApiCallback<AskListBean>() {
            @Override
            public void onSuccess(AskListBean info) {
                if (1==info.getErrorCode()) {
                    // Ceiling division: a count of 21 gives 21 / 10 = 2, and the remainder of 1
                    // adds one, so 3 pages.
                    pageTotle = info.getData().getCount()/pageSize;
                    if (info.getData().getCount() % pageSize != 0) {
                        pageTotle= pageTotle + 1;
                    }
                    // currPage is read when the answer arrives: page 1 replaces the rows and later
                    // pages append. A null list leaves the rows as they were.
                    if (currPage == 1) {
                        if(info.getData().getList()!=null) {
                            mAskListAdapter.setNewData(info.getData().getList());
                        }
                    } else {
                        if(info.getData().getList()!=null){
                            mAskListAdapter.addData(info.getData().getList());
                        }

                    }
                    mAskListAdapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Rolls back one page, never below 1, so load-more retries the same page.
                    if (currPage > 1) currPage--;
                    mAskListAdapter.loadMoreFail();
                }

            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                mAskListAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {

                swipeRefreshWidget.setRefreshing(false);
            }
        });

    }




    /**
     * 我的提问
     */
    private void requestByTiwenList() {
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        mData.put("userId",SPUtils.get(mActivity,"USER_ID",0));
        // Same endpoint as AskFragment's lists, but with the stored user id and empty grade,
        // subject and num fields.
        mData.put("gradeId","");
        mData.put("subjectId","");
        mData.put("num","");
        addSubscription(apiService().getAskList(mData), new ApiCallback<AskListBean>() {
            @Override
            public void onSuccess(AskListBean info) {
                if (1==info.getErrorCode()) {
                    pageTotle = info.getData().getCount()/pageSize;
                    if (info.getData().getCount() % pageSize != 0) {
                        pageTotle= pageTotle + 1;
                    }
                    // currPage at answer time decides the outcome: 1 replaces the rows, and any
                    // later page appends.
                    if (currPage == 1) {
                        mAskListAdapter.setNewData(info.getData().getList());
                    } else {
                        mAskListAdapter.addData(info.getData().getList());
                    }
                    mAskListAdapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    if (currPage > 1) currPage--;
                    mAskListAdapter.loadMoreFail();
                }

            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                mAskListAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {

                swipeRefreshWidget.setRefreshing(false);
            }
        });

    }

}
