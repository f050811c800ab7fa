/*
 * Shows one question, passed in the launching intent's extras under "data", in a fixed header with
 * its author, time, text, count, grade·subject and first image, and pages its answers into a
 * RecyclerView below. requestByPinglunList fetches one page by pageNo, problemId and pageSize.
 * onRefresh resets to page 1 and runs on every onResume, while the adapter's load-more callback
 * steps currPage up to pageTotle. Avatar taps, in the header or an answer row, lead to login, a
 * friend profile, the user's own info screen or an add-friend screen. Image taps open a
 * full-screen pager.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.tim.model.FriendshipInfo;
import com.selvatro.sample.tim.ui.AddFriendActivity;
import com.selvatro.sample.tim.ui.ProfileActivity;
import com.selvatro.sample.ui.ask.adapter.AskPinglunListAdapter;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.ask.model.AskPinglunBean;
import com.selvatro.sample.ui.my.ui.InfoActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskDetailActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    private AskPinglunListAdapter mPinglunAdapter;
    /**
     * 1-based page number of the last requested answer page; a failed load of page 2 or later
     * rolls it back by one so the same page is asked for again.
     */
    private int currPage = 1;
    /**
     * Page count derived from the server's total, rounded up; it stays 0 until the first
     * successful response, so a load-more before then ends the list at once.
     */
    private int pageTotle = 0;
    /**
     * Sent with every request and used as the divisor when pageTotle is computed.
     */
    private int pageSize = 10;
    /**
     * Read in initViewsAndPresenter before initRecyle fills the header from it, so the launching
     * intent must carry it.
     */
    private AskListBean.DataBean.ListBean info;

    /**
     * The first load also happens here, since processLogics is empty; the list reloads from page 1
     * on every return to this screen, including after the answer or profile screens opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_detail;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // Must run before initRecyle, which dereferences info for the header and whose requests
        // use its id.
        info = (AskListBean.DataBean.ListBean) getIntent().getExtras().getSerializable("data");
        initRecyle();
        swipeRefreshWidget.setOnRefreshListener(this);
        // No presenter is created; requests go straight through apiService() and addSubscription.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("问题详情");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化布局
     */
    private void initRecyle() {
        mPinglunAdapter = new AskPinglunListAdapter();
        rvList.setAdapter(mPinglunAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        // Shown by the adapter whenever it holds no answers, e.g. after a page-1 response with an
        // empty list.
        mPinglunAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));


        // These header views are looked up in the activity layout, not in adapter rows; iv_avatar
        // and iv_item_img are also the ids bound by the @OnClick handler below.
        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        ImageView ivImg = findViewById(R.id.iv_item_img);
        TextView tvName = findViewById(R.id.tv_item_name);
        TextView tvTime = findViewById(R.id.tv_item_time);
        TextView tvContent = findViewById(R.id.tv_item_content);
        TextView tvNumber = findViewById(R.id.tv_item_number);
        TextView tvType = findViewById(R.id.tv_item_type);

        Glide.with(mActivity).load(info.getHeadimg()).into(ivAvatar);
        tvName.setText(info.getName());
        tvTime.setText(info.getCreateTime());
        tvContent.setText(info.getContent());
        tvNumber.setText(info.getNums() + "人");
        tvType.setText(info.getGradeName() + "·" + info.getSubjectName());
        // Only the first image is shown in the header; with none, GONE collapses the view so it
        // takes no space.
        if (info.getImgUrl() != null && info.getImgUrl().size() > 0) {
            Glide.with(mActivity).load(info.getImgUrl().get(0).getImgUrl()).into(ivImg);
            ivImg.setVisibility(View.VISIBLE);
        } else {
            ivImg.setVisibility(View.GONE);
        }


        // After a 200 ms delay the next page is requested if it exists; e.g. count 25 with
        // pageSize 10 gives pageTotle 3, so pages 2 and 3 load and the next request calls
        // loadMoreEnd.
        mPinglunAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 上拉加载更多
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currPage + 1 <= pageTotle) {
                            currPage++;
                            requestByPinglunList();
                        } else {
                            // The Handler is created inside a Runnable that runs on the main
                            // thread, so loadMoreEnd runs on a later pass of the main looper.
                            new Handler().post(new Runnable() {
                                public void run() {
                                    mPinglunAdapter.loadMoreEnd();
                                }
                            });
                        }
                    }
                }, 200);
            }
        }, rvList);

        /**
         * recycleview条目事件监听
         */
        mPinglunAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Same avatar routing as the header, but it uses the tapped answer's author; the image
            // case opens that answer's images starting at the first.
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AskPinglunBean.DataBean.ListBean info = (AskPinglunBean.DataBean.ListBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_avatar:
                        if (!AppUtils.isLogin(mActivity)) {
                            openActivity(LoginActivity.class);
                        } else {
                            // The phone number serves as the identity for the friend lookup and
                            // for the comparison with the stored USER_PHONE.
                            String identify = info.getPhone();
                            if (FriendshipInfo.getInstance().isFriend(identify)) {
                                Intent intent = new Intent(mActivity, ProfileActivity.class);
                                intent.putExtra("identify", identify);
                                intent.putExtra("avatvr", info.getHeadimg());
                                startActivity(intent);
                            } else {
                                String myPhone = SPUtils.get(mActivity, "USER_PHONE", "").toString();
                                // This check only runs for non-friends, so the own info screen
                                // opens when the author's phone equals the stored one.
                                if (identify.equals(myPhone)) {
                                    openActivity(InfoActivity.class);
                                } else {
                                    Intent intent = new Intent(mActivity, AddFriendActivity.class);
                                    intent.putExtra("id", identify);
                                    intent.putExtra("name", info.getName());
                                    intent.putExtra("avatvr", info.getHeadimg());
                                    startActivity(intent);
                                }
                            }
                        }
                        break;
                    case R.id.iv_item_img:
                        showMaxImage(0,info.getImgUrl());
                        break;
                }
            }
        });
    }


    /**
     * Turns answer image beans into a URL list for the pager; the ArrayList cast holds because
     * mList is built as one.
     */
    private void showMaxImage(int index, List<AskPinglunBean.DataBean.ListBean.ImgUrlBean> list) {
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i).getImgUrl());
        }
        PictureConfig config = new PictureConfig.Builder() //
                .setListData((ArrayList<String>) mList)//
                .setPosition(index)//
                .setDownloadPath("pictureviewer")//
                .setIsShowNumber(true)//
                .needDownload(true)//
                .build();
        ImagePagerActivity.startActivity(mActivity, config);
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the success path call setNewData, which replaces the whole list instead of
        // appending.
        currPage = 1;
        requestByPinglunList();
    }

    /**
     * 请求评论列表
     */
    private void requestByPinglunList() {
        // The spinner shows for both pull-to-refresh and load-more; onFinish clears it.
        swipeRefreshWidget.setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        mData.put("pageNo", currPage);
        mData.put("problemId", info.getId());
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getAskPinglunList(mData), new ApiCallback<AskPinglunBean>() {
            @Override
            public void onSuccess(AskPinglunBean info) {
                // Only errorCode 1 is taken as success; any other code shows msg and counts as a
                // failed page.
                if (1 == info.getErrorCode()) {
                    // Ceiling division: count 25 gives 25/10 = 2 plus 1 for the remainder 5, so 3
                    // pages; count 20 gives 2; count 0 gives 0.
                    pageTotle = info.getData().getCount() / pageSize;

                    if (info.getData().getCount() % pageSize != 0) pageTotle = pageTotle + 1;

                    // Page 1 replaces the list and later pages append; a null list leaves the
                    // adapter as it was, but load-more is still marked complete.
                    if (currPage == 1) {
                        if (info.getData().getList() != null)
                            mPinglunAdapter.setNewData(info.getData().getList());
                    } else {
                        if (info.getData().getList() != null)
                            mPinglunAdapter.addData(info.getData().getList());
                    }
                    mPinglunAdapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Both the error-code and the network-failure paths put the page number back
                    // and mark load-more as failed, so the user can retry the same page.
                    if (currPage > 1) currPage--;
                    mPinglunAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage > 1) currPage--;
                mPinglunAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                // Runs on success and failure alike, so the refresh spinner never stays on after a
                // request.
                swipeRefreshWidget.setRefreshing(false);
            }
        });
    }

    /**
     * Handles taps on the header views; super.onClick runs first, then the same routing as answer
     * rows, but based on the question's author.
     */
    @OnClick({R.id.iv_avatar, R.id.iv_item_img, R.id.tv_item_huida})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                if (!AppUtils.isLogin(mActivity)) {
                    openActivity(LoginActivity.class);
                } else {
                    // The question author's phone, used as in the answer-row handler: friends get
                    // the profile, the user's own number gets InfoActivity, and anyone else gets
                    // AddFriendActivity.
                    String identify = info.getPhone();
                    if (FriendshipInfo.getInstance().isFriend(identify)) {
                        Intent intent = new Intent(mActivity, ProfileActivity.class);
                        intent.putExtra("identify", identify);
                        intent.putExtra("avatvr", info.getHeadimg());
                        startActivity(intent);
                    } else {
                        String myPhone = SPUtils.get(mActivity, "USER_PHONE", "").toString();
                        if (identify.equals(myPhone)) {
                            openActivity(InfoActivity.class);
                        } else {
                            Intent intent = new Intent(mActivity, AddFriendActivity.class);
                            intent.putExtra("id", identify);
                            intent.putExtra("name", info.getName());
                            intent.putExtra("avatvr", info.getHeadimg());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.iv_item_img:
                // A separate method is needed because the question's image beans are a different
                // type from the answers' beans.
                showMaxImage2(0,info.getImgUrl());
                break;
            case R.id.tv_item_huida:
                if (AppUtils.isLogin(mActivity)) {
                    Bundle bundle = new Bundle();
                    // The question id is passed as a string under "problemId" so the answer screen
                    // posts to this question.
                    bundle.putString("problemId", "" + info.getId());
                    openActivity(AddPinglunActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    private void showMaxImage2(int index, List<AskListBean.DataBean.ListBean.ImgUrlBean> list) {
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i).getImgUrl());
        }
        PictureConfig config = new PictureConfig.Builder() //
                .setListData((ArrayList<String>) mList)//
                .setPosition(index)//
                .setDownloadPath("pictureviewer")//
                .setIsShowNumber(true)//
                .needDownload(true)//
                .build();
        ImagePagerActivity.startActivity(mActivity, config);
    }
}
