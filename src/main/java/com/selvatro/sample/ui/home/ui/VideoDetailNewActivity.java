/*
 * Shows one video's details from intent extras, plays the video in a VideoView on demand, and
 * lists its comments in pages that load as the user scrolls. extrasOf builds the Bundle this
 * screen reads, and initViewsAndPresenter reads the same keys back. startPlay and stopPlay share
 * isStarted and hasFocus, so the video URI is set once and audio focus is taken and returned in
 * pairs. currPage and pageTotle link the load-more listener to requestByPinglun: the listener
 * advances the page, and each reply recomputes the total or rolls the page back on failure.
 */
package com.selvatro.sample.ui.home.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.adapter.VedioDetailPinglunAdapter;
import com.selvatro.sample.ui.home.model.PinglunBean;
import com.selvatro.sample.ui.home.model.VideoListBean;
import com.selvatro.sample.ui.my.ui.VipActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.MediaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * description：视频详情 播放视频, 视频评论分页列表
 */
public class VideoDetailNewActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.vv_video)
    VideoView vvVideo;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.iv_play)
    TextView ivPlay;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.tv_grade)
    TextView tvGrade;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created in initRecyle; requestByPinglun replaces or appends its data.
     */
    private VedioDetailPinglunAdapter mPinglunAdapter;

    private String videoId;
    /**
     * Set from the FileUrl extra and parsed into a Uri only on the first startPlay.
     */
    private String fileUrl;
    private int status;//1 会员视频, 0 免费
    /**
     * Once true, later taps resume the same source instead of setting the URI again.
     */
    private boolean isStarted = false;//已设置播放地址
    private boolean hasFocus = false;//持有音频焦点

    //分页参数
    private int currPage = 1;
    /**
     * Zero until the first reply, so a load-more request before then ends the list instead of
     * asking for page 2.
     */
    private int pageTotle = 0;
    /**
     * Sent with every request and used as the divisor when the page total is worked out.
     */
    private int pageSize = 10;

    /** The extras this screen reads, for a video of the course lists or the featured one. */
    public static Bundle extrasOf(VideoListBean.DataBean.ListBean video) {
        Bundle bundle = new Bundle();
        bundle.putString("ImgUrl", video.getImgUrl());
        bundle.putString("Title", video.getTitle());
        bundle.putString("FileUrl", video.getFileUrl());
        bundle.putString("gradeName", video.getGradeName());
        bundle.putString("subjectName", video.getSubjectName());
        bundle.putString("teacher", video.getTeacher());
        // The id is passed as a String, while browsingVolume and status are passed as ints.
        bundle.putString("id", video.getId() + "");
        bundle.putInt("browsingVolume", video.getBrowsingVolume());
        bundle.putInt("status", video.getStatus());
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail_new;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // Expects the extras built by extrasOf; a missing key falls back to an empty string or
        // zero.
        Bundle extras = getIntent().getExtras();
        videoId = extras.getString("id", "");
        fileUrl = extras.getString("FileUrl", "");
        status = extras.getInt("status", 0);
        tvTitle.setText(extras.getString("Title", ""));
        tvTeacher.setText("讲师：" + extras.getString("teacher", ""));
        tvGrade.setText(extras.getString("gradeName", "") + "·" + extras.getString("subjectName", ""));
        tvNum.setText(extras.getInt("browsingVolume", 0) + "次观看");
        Glide.with(mActivity).load(extras.getString("ImgUrl", "")).placeholder(R.mipmap.ic_banner).error(R.mipmap.ic_banner).into(ivCover);

        // On completion the play button returns and audio focus is given back, but the cover image
        // stays hidden.
        vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        vvVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showToastError("视频播放失败");
                stopPlay();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        initRecyle();
        // No presenter is used; requests go through addSubscription directly.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Loads the first page of comments, since currPage starts at 1.
        requestByPinglun();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("视频详情");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void initRecyle() {
        mPinglunAdapter = new VedioDetailPinglunAdapter();
        rvList.setAdapter(mPinglunAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        mPinglunAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        mPinglunAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Waits 200 ms, then either asks for the next page or ends loading once the last
                // page is reached.
                rvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 25 comments at pageSize 10 give pageTotle 3: from page 2
                        // the next page, 3, is loaded, and from page 3 the test 4 <= 3 fails, so
                        // loading ends.
                        if (currPage + 1 <= pageTotle) {
                            currPage++;
                            requestByPinglun();
                        } else {
                            // Posts loadMoreEnd to a Handler made on the main thread, so it runs
                            // after this runnable returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mPinglunAdapter.loadMoreEnd();
                                }
                            });
                        }
                    }
                }, 200);
            }
        }, rvList);
    }

    @Override
    @OnClick({R.id.iv_play, R.id.vv_video})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_play:
                startPlay();
                break;
            case R.id.vv_video:
                // A tap on the video pauses it only while it plays; a tap while paused does
                // nothing, because playback resumes through the play button.
                if (vvVideo.isPlaying()) {
                    vvVideo.pause();
                    stopPlay();
                }
                break;
        }
    }

    private void startPlay() {
        //会员视频: 学生需是有效会员
        if (1 == status && 2 == AppUtils.getLoginState(mActivity) && !AppUtils.isStudentVip(mActivity)) {
            showToastError(AppUtils.showStudentVip(mActivity));
            openActivity(VipActivity.class);
            return;
        }
        if (!isStarted) {
            vvVideo.setVideoURI(Uri.parse(fileUrl));
            isStarted = true;
        }
        // Hides the cover and the play button before playback starts.
        ivCover.setVisibility(View.GONE);
        ivPlay.setVisibility(View.GONE);
        vvVideo.start();
        // Audio focus is requested once per play session; stopPlay clears hasFocus so the next
        // start asks again.
        if (!hasFocus) {
            MediaUtils.muteAudioFocus(mActivity, true);
            hasFocus = true;
        }
    }

    /**
     * 停止/播放完成: 显示播放按钮, 归还音频焦点
     */
    private void stopPlay() {
        ivPlay.setVisibility(View.VISIBLE);
        // Checking hasFocus means that repeated calls, from onPause and from the listeners,
        // release focus at most once.
        if (hasFocus) {
            MediaUtils.muteAudioFocus(mActivity, false);
            hasFocus = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and returns audio focus whenever the screen leaves the foreground.
        if (vvVideo.isPlaying()) {
            vvVideo.pause();
        }
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class tears down the activity.
        vvVideo.stopPlayback();
        super.onDestroy();
    }

    /**
     * 视频评论列表
     */
    private void requestByPinglun() {
        // Requests page currPage of the comments for videoId; the reply either replaces or extends
        // the list.
        Map<String, Object> mData = new HashMap<>();
        mData.put("videoId", videoId);
        mData.put("pageNo", currPage);
        mData.put("pageSize", pageSize);
        addSubscription(apiService().getVideoPinglunList(mData), new ApiCallback<PinglunBean>() {
            @Override
            public void onSuccess(PinglunBean info) {
                if (1 == info.getErrorCode()) {
                    // The page total is the count divided by pageSize, rounded up: a count of 25
                    // gives 25 / 10 = 2, plus 1 for the remainder 5, so 3; a count of 0 gives 0.
                    pageTotle = info.getData().getCount() / pageSize;
                    if (info.getData().getCount() % pageSize != 0)
                        pageTotle++;
                    // Page 1 replaces the list, which covers the first load; later pages are
                    // appended.
                    if (currPage == 1) {
                        mPinglunAdapter.setNewData(info.getData().getList());
                    } else {
                        mPinglunAdapter.addData(info.getData().getList());
                    }
                    mPinglunAdapter.loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Undoes the increment made by the load-more listener, so the next load-more
                    // asks for the same page again; page 1 is never decremented.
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
            }
        });
    }
}
