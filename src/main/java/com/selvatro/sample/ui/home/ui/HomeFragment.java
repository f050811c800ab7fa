/*
 * Fills a home screen with a rotating banner, one featured video, one free-course notice and a
 * recommendation list, each loaded by its own network request. The first load in processLogics and
 * every pull-to-refresh both go through onRefresh. It starts the banner request at once and the
 * video, notice and recommendation requests 150, 300 and 450 ms later. Each success callback acts
 * only when the response's error code is 1: it fills its views and caches the first video or
 * notice, which onClick later passes to detail screens. Taps on banners and list rows open
 * BaseWebViewActivity with either a URL or inline content.
 */
package com.selvatro.sample.ui.home.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPFragment;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.adapter.TuijianAdapter;
import com.selvatro.sample.ui.home.model.BannerBean;
import com.selvatro.sample.ui.home.model.HomeVideoBean;
import com.selvatro.sample.ui.home.model.MFGKKBean;
import com.selvatro.sample.ui.home.model.TuijianBean;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.GlideImageLoaderBanner;
import com.selvatro.sample.views.FullyLinearLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the listener for its own SwipeRefreshLayout, so a swipe calls onRefresh directly.
 */
public class HomeFragment extends BaseMVPFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.iv_item_2)
    ImageView ivItem2;
    @BindView(R.id.tv_item_2)
    TextView tvItem2;
    @BindView(R.id.ll_video)
    LinearLayout llItem2;

    @BindView(R.id.ll_mfgkk)
    LinearLayout llMfgkk;
    @BindView(R.id.iv_item_4)
    ImageView ivItem4;
    @BindView(R.id.tv_item_4_title)
    TextView tvItem4Title;
    @BindView(R.id.tv_item_4_address)
    TextView tvItem4Address;
    @BindView(R.id.tv_item_4_time)
    TextView tvItem4Time;
    @BindView(R.id.rv_list_tuijian)
    RecyclerView rvListTuijian;
    @BindView(R.id.tv_show_tuijian)
    TextView tvShowTuijian;

    @BindView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;

    private TuijianAdapter mTuijianAdapter;
    /**
     * First entry of the home video list, set only by a successful requestByVideo; it stays null
     * until then and is passed unchanged to VideoDetailNewActivity.extrasOf when riv_item_2 is
     * tapped.
     */
    private HomeVideoBean.DataBean.ListABean mHomeVideoData;
    /**
     * Content of the first free-course notice, sent to GKKActivity as webPath when riv_item_4 is
     * tapped.
     */
    private String mfgkkData;
    /**
     * Title, labelled address, labelled time and image URL of the first notice, forwarded to
     * GKKActivity; they keep the last loaded values even if a later response hides the section.
     */
    private String gkkTitle;
    private String gkkAddress;
    private String gkkTime;
    private String gkkImge;

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {

        initRecyle();

        swipeRefreshWidget.setOnRefreshListener(this);

        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        onRefresh();
    }

    /**
     * 初始化轮播图
     */
    private void initBanner(List<String> images, final List<BannerBean.DataBean> info) {
        //设置样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoaderBanner());
        //设置图片集合
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (TextUtils.isEmpty(info.get(position).getBannerHref())) {
                    //没有链接
                    if (!TextUtils.isEmpty(info.get(position).getTxt())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("webFrom", "data");
                        bundle.putString("webTitle", info.get(position).getTitles());
                        bundle.putString("webPath", info.get(position).getTxt());
                        openActivity(BaseWebViewActivity.class, bundle);
                    }
                } else {
                    //有链接，跳转至web页
                    Bundle bundle = new Bundle();
                    bundle.putString("webFrom", "url");
                    bundle.putString("webTitle", info.get(position).getTitles());
                    bundle.putString("webPath", info.get(position).getBannerHref());
                    openActivity(BaseWebViewActivity.class, bundle);
                }
            }
        });
        //开始轮播
        banner.start();
    }

    /**
     * 推荐列表初始化
     */
    private void initRecyle() {
        mTuijianAdapter = new TuijianAdapter();
        rvListTuijian.setAdapter(mTuijianAdapter);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Nested scrolling is turned off so the list does not run its own nested scroll inside the
        // parent layout.
        rvListTuijian.setNestedScrollingEnabled(false);
        rvListTuijian.setLayoutManager(layoutManager);
        // Only child-view clicks are handled. A row whose httpUrl is empty opens its content as
        // inline data ("webFrom" = data); otherwise the URL is loaded; the title is sent in both
        // cases.
        mTuijianAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TuijianBean.DataBean info = (TuijianBean.DataBean) adapter.getItem(position);
                if (TextUtils.isEmpty(info.getHttpUrl())) {
                    //资讯详情
                    Bundle bundle = new Bundle();
                    bundle.putString("webFrom", "data");
                    bundle.putString("webTitle", info.getTitles());
                    bundle.putString("webPath", info.getContent());
                    openActivity(BaseWebViewActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("webFrom", "url");
                    bundle.putString("webTitle", info.getTitles());
                    bundle.putString("webPath", info.getHttpUrl());
                    openActivity(BaseWebViewActivity.class, bundle);
                }
            }
        });
    }

    @OnClick({R.id.riv_item_1, R.id.riv_item_2, R.id.riv_item_4})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.riv_item_1:
                openActivity(VideoListActivity.class);
                break;
            case R.id.riv_item_2:
                //播放视频
                if (AppUtils.isLogin(mActivity)) {
                    openActivity(VideoDetailNewActivity.class, VideoDetailNewActivity.extrasOf(mHomeVideoData));
                } else {
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.riv_item_4:
                Bundle bundle = new Bundle();
                bundle.putString("webFrom", "data");
                bundle.putString("webTitle", "免费课公告");
                bundle.putString("webPath", mfgkkData);
                bundle.putString("gkkTitle", gkkTitle);
                bundle.putString("gkkAddress",gkkAddress);
                bundle.putString("gkkTime", gkkTime);
                bundle.putString("gkkImge", gkkImge);
                openActivity(GKKActivity.class, bundle);
                break;
        }
    }

    /**
     * 获取首页轮播图
     */
    private void requestByBanner() {

        // Image URLs are copied out of the same data list that initBanner later indexes by click
        // position, so the two must keep the same order. With an error code other than 1, or on
        // failure, the banner keeps whatever it already showed.
        addSubscription(apiService().showBanner(),
                new ApiCallback<BannerBean>() {

                    @Override
                    public void onSuccess(BannerBean info) {
                        if (1 == info.getErrorCode()) {
                            List<String> images = new ArrayList<>();
                            for (BannerBean.DataBean mData : info.getData()) {
                                images.add(mData.getImgUrl());
                            }
                            initBanner(images, info.getData());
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

    /**
     * 免费公开课
     */
    private void requestByMFGKK() {

        // Only the first notice is used. A code-1 response with a non-empty list shows the
        // section; any other successful response hides it; a failure leaves it unchanged.
        addSubscription(apiService().getMFGKK(),
                new ApiCallback<MFGKKBean>() {

                    @Override
                    public void onSuccess(MFGKKBean info) {
                        if (1 == info.getErrorCode()) {
                            if (info.getData() != null && info.getData().size() > 0) {
                                llMfgkk.setVisibility(View.VISIBLE);
                                Glide.with(mActivity).load(info.getData().get(0).getImg()).placeholder(R.mipmap.ic_banner).error(R.mipmap.ic_banner).into(ivItem4);
                                tvItem4Title.setText(info.getData().get(0).getTitles());
                                // The address and time are shown with label prefixes, and the same
                                // prefixed strings are stored for GKKActivity, so it receives the
                                // labelled text rather than the bare values.
                                tvItem4Address.setText("地点：" + info.getData().get(0).getAddress());
                                tvItem4Time.setText("时间：" + info.getData().get(0).getCreateTime());
                                mfgkkData = info.getData().get(0).getContent();
                                gkkTitle = info.getData().get(0).getTitles();
                                gkkAddress = "地点："+info.getData().get(0).getAddress();
                                gkkTime = "时间："+info.getData().get(0).getCreateTime();
                                gkkImge = info.getData().get(0).getImg();
                            } else {
                                llMfgkk.setVisibility(View.GONE);
                            }
                        } else {
                            llMfgkk.setVisibility(View.GONE);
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

    /**
     * 专题分类推荐
     */
    private void requestByTuijian() {

        // This is the last request onRefresh starts (at 450 ms) and the only one whose onFinish
        // clears the spinner. The spinner can therefore stop before the banner, video or notice
        // responses arrive if those are slower.
        addSubscription(apiService().getRecommend(),
                new ApiCallback<TuijianBean>() {

                    @Override
                    public void onSuccess(TuijianBean info) {
                        if (1 == info.getErrorCode()) {
                            // setNewData replaces the adapter's list rather than appending to it,
                            // so repeated refreshes don't duplicate rows.
                            mTuijianAdapter.setNewData(info.getData());
                            tvShowTuijian.setVisibility(View.VISIBLE);
                        } else {
                            tvShowTuijian.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The list heading is hidden on failure, but the rows from an earlier load
                        // stay in the adapter.
                        tvShowTuijian.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        swipeRefreshWidget.setRefreshing(false);
                    }

                });
    }

    /**
     * 获取首页视频
     */
    private void requestByVideo() {

        // Only the first item of listA is displayed and cached for the play tap; an empty list or
        // an error code hides the video block.
        addSubscription(apiService().getHomeVideo(),
                new ApiCallback<HomeVideoBean>() {

                    @Override
                    public void onSuccess(HomeVideoBean info) {
                        if (1 == info.getErrorCode()) {
                            if (info.getData() != null && info.getData().getListA().size() > 0) {
                                llItem2.setVisibility(View.VISIBLE);
                                Glide.with(mActivity).load(info.getData().getListA().get(0).getImgUrl()).placeholder(R.mipmap.ic_banner).error(R.mipmap.ic_banner).into(ivItem2);
                                tvItem2.setText(info.getData().getListA().get(0).getTitle());
                                mHomeVideoData = info.getData().getListA().get(0);
                            } else {
                                llItem2.setVisibility(View.GONE);
                            }
                        } else {
                            llItem2.setVisibility(View.GONE);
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

    //下拉刷新执行
    @Override
    public void onRefresh() {
        // The spinner is shown explicitly because processLogics also calls this method, and there
        // no swipe gesture has started it.
        swipeRefreshWidget.setRefreshing(true);
        //获取Banner
        requestByBanner();

        // Each Handler posts to the looper of the calling thread, so the three later requests are
        // issued in order 150 ms apart. Their responses can still arrive in any order, since each
        // request runs on its own.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //加载视频
                requestByVideo();
            }
        }, 150);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                //加载免费课公告
                requestByMFGKK();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                //加载推荐
                requestByTuijian();
            }
        }, 450);
    }
}
