/*
 * Shows the profile tab: on each resume it fills the header from values saved through SPUtils,
 * split by whether the user is logged in and by login state 2 versus any other state, then
 * refreshes points and membership from the server through requestByPoint. Clicks on the menu rows
 * go through openActivity, and every row except about, messages and the hotline sends logged-out
 * users to LoginActivity instead. The hotline row fetches a number, asks for CALL_PHONE permission
 * and confirms with a dialog before dialing. The avatar loads with Glide after 500 ms through
 * mHandler, whose pending work is dropped in onDestroyView.
 */
package com.selvatro.sample.ui.my.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPFragment;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.model.PhoneBean;
import com.selvatro.sample.ui.my.model.UserPointMsgBean;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.MPermissionUtils;
import com.selvatro.sample.utils.SPUtils;
import com.selvatro.sample.views.BadgeView;
import com.selvatro.sample.views.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe 我的
 */
public class MyFragment extends BaseMVPFragment {

    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    /**
     * Anchor view for the message badge; badgeMsg is attached to it in initViewsAndPresenter.
     */
    @BindView(R.id.view_show)
    View llMsg;
    @BindView(R.id.tv_menu_temp)
    TextView tvMenuTemp;

    /**
     * Message-count badge; requestByPoint shows it only when the server reports a count above
     * zero, and it is hidden again after the message screen opens or when onResume finds the user
     * logged out.
     */
    BadgeView badgeMsg;

    /**
     * Runs the delayed avatar load and is owned by the fragment, so onDestroyView can cancel that
     * load.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message, so the delayed Glide load
        // cannot run against views that are already gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // Places the badge at the top-right corner of llMsg; returning null means this screen has
        // no presenter.
        badgeMsg = new BadgeView(mActivity, llMsg);
        badgeMsg.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    @Override
    @OnClick({R.id.rl_info, R.id.riv_about, R.id.ll_think, R.id.ll_vip, R.id.ll_msg, R.id.riv_settings, R.id.riv_feed, R.id.riv_tel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_info:
                // Logged-out users go to LoginActivity instead of the requested screen; the same
                // guard repeats for the settings, feedback, membership and auth rows.
                if (AppUtils.isLogin(mActivity)){
                    openActivity(InfoActivity.class);
                }else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_msg:
                openActivity(MsgActivity.class);
                // Hides the badge 300 ms after the message screen is opened; this Handler is
                // separate from mHandler, so onDestroyView does not cancel it, and the null check
                // guards the badge.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != badgeMsg) badgeMsg.hide();
                    }
                }, 300);
                break;
            case R.id.riv_settings:
                if (AppUtils.isLogin(mActivity)){
                    openActivity(SettingsActivity.class);
                }else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.riv_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.riv_feed:
                if (AppUtils.isLogin(mActivity)){
                    openActivity(FeedActivity.class);
                }else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.riv_tel:
                requestByPhone();
                break;
            case R.id.ll_vip:
                if (AppUtils.isLogin(mActivity)){
                    // Login state 2 opens VipActivity and any other logged-in state opens
                    // IntegralActivity; the ll_think row below splits the same way between its two
                    // auth screens.
                    if (2 == AppUtils.getLoginState(mActivity)) {
                        openActivity(VipActivity.class);
                    } else {
                        openActivity(IntegralActivity.class);
                    }
                }else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.ll_think:
                if (AppUtils.isLogin(mActivity)){
                    if (2 == AppUtils.getLoginState(mActivity)) {
                        openActivity(SAuthActivity.class);
                    } else {
                        openActivity(TAuthActivity.class);
                    }
                }else {
                    openActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebuilt on every resume, so values that changed while another screen was
        // open show when the user comes back.
        if (AppUtils.isLogin(mActivity)) {
            //学生/教师 显示会员 积分
            if (2 == AppUtils.getLoginState(mActivity)) {
                // A missing or empty USER_NAME shows the fixed default label instead of a blank
                // name.
                if (TextUtils.isEmpty(SPUtils.get(mActivity, "USER_NAME", "").toString())) {
                    tvUsername.setText("学生");
                } else {
                    tvUsername.setText(SPUtils.get(mActivity, "USER_NAME", "学生").toString());
                }
                // Shows the cached membership text first; requestByPoint overwrites it when the
                // server answers with code 1.
                tvNumber.setText(AppUtils.showStudentVip(mActivity));
                ivIcon.setImageResource(R.mipmap.ic_ls_vip);
                tvMenuTemp.setText("会员中心");
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(SPUtils.get(mActivity, "USER_NAME", "").toString())) {
                    tvUsername.setText("教师");
                } else {
                    tvUsername.setText(SPUtils.get(mActivity, "USER_NAME", "教师").toString());
                }
                // Points default to 0 when USER_INTEGRAL was never saved.
                tvNumber.setText(SPUtils.get(mActivity, "USER_INTEGRAL", 0).toString());
                ivIcon.setImageResource(R.mipmap.ic_is_jf);
                ivIcon.setVisibility(View.VISIBLE);
                tvMenuTemp.setText("积分中心");
            }
            requestByPoint();
        } else {
            //未登录
            tvUsername.setText("立即登录");
            tvNumber.setText("  珍惜时光，珍惜当下");
            ivIcon.setVisibility(View.GONE);
            tvMenuTemp.setText("会员中心");
            // Hiding the badge here keeps a count from an earlier login from staying visible once
            // the user is logged out.
            badgeMsg.hide();
        }
        //延迟加载头像
        mHandler.postDelayed(new Runnable() {
                                      public void run() {
                                          Glide.with(mActivity)
                                                  .load(SPUtils.get(mActivity, "USER_HEAD_IMG", "").toString())
                                                  .placeholder(R.mipmap.ic_logo_20)
                                                  .error(R.mipmap.ic_logo_20)
                                                  .into(ivAvatar);
                                      }
                                  },
                500);
    }

    /************************************************** 接口请求 ************************************************/

    private void displayPhoneDialog(final String tel) {
        // Any exception while building the dialog is printed and swallowed, so the tap does
        // nothing instead of crashing the screen.
        try {
            showDialogCancel("提示", "是否立即拨打咨询热线？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button dials; ACTION_CALL places the call directly, which
                    // is why requestByPhone obtains CALL_PHONE before this dialog can open.
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取积分会员信息
     */
    private void requestByPoint() {
        // Sends the stored USER_ID, or 0 when none has been saved.
        Map<String, Object> mData = new HashMap<>();
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        addSubscription(apiService().getUserPoint(mData), new ApiCallback<UserPointMsgBean>() {

            @Override
            public void onSuccess(UserPointMsgBean info) {
                // Error code 1 is the only success path; any other code, or a failed request,
                // leaves the stored values and the header as they were.
                if (1 == info.getErrorCode()) {
                    SPUtils.put(mActivity, "USER_VIP_ENDTIME", info.getData().getEndTime());
                    SPUtils.put(mActivity, "USER_IS_VIP", info.getData().getIsMember());
                    if (!TextUtils.isEmpty(info.getData().getIntegral())) {
                        // Integral arrives as a string and is stored as an Integer, so onResume
                        // can read it back with the default 0; Integer.valueOf throws
                        // NumberFormatException on non-numeric text.
                        SPUtils.put(mActivity, "USER_INTEGRAL", Integer.valueOf(info.getData().getIntegral()));
                    }
                    // A count of zero leaves the badge's current visibility unchanged; only
                    // positive counts set the text and show it.
                    if (info.getData().getMsgNum() > 0) {
                        badgeMsg.setText("" + info.getData().getMsgNum());
                        badgeMsg.show();
                    }
                    // Re-renders tvNumber from the values just saved, using the same login-state
                    // split as onResume.
                    if (2 == AppUtils.getLoginState(mActivity)) {
                        //设置会员时间
                        tvNumber.setText(AppUtils.showStudentVip(mActivity));
                    } else {
                        tvNumber.setText(SPUtils.get(mActivity, "USER_INTEGRAL", 0).toString());
                    }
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
     * 拨打热线电话
     */
    private void requestByPhone() {
        // The hotline number is fetched again on every tap; it is not cached.
        addSubscription(apiService().getPhone(), new ApiCallback<PhoneBean>() {

                    @Override
                    public void onSuccess(final PhoneBean info) {
                        if (1 == info.getErrorCode()) {
                            // An empty number, a non-1 error code and a network failure all end in
                            // the same toast saying no hotline is available.
                            if (TextUtils.isEmpty(info.getData().getPhone())) {
                                showToastNormal("暂无咨询电话");
                            } else {
                                // Request code 1 identifies this permission request; the call
                                // dialog opens only after CALL_PHONE is granted, and a denial
                                // shows the MPermissionUtils tips dialog instead.
                                MPermissionUtils.requestPermissionsResult(getActivity(), 1, new String[]{Manifest.permission.CALL_PHONE},
                                        new MPermissionUtils.OnPermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                displayPhoneDialog(info.getData().getPhone());
                                            }

                                            @Override
                                            public void onPermissionDenied() {
                                                MPermissionUtils.showTipsDialog(mActivity);
                                            }
                                        });
                            }
                        } else {
                            showToastNormal("暂无咨询电话");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToastNormal("暂无咨询电话");
                    }

                    @Override
                    public void onFinish() {

                    }
                }
        );
    }

}
