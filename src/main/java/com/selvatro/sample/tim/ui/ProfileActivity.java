/*
 * Shows a friend's IM profile and offers two actions, deleting the friend and adding them to the
 * blacklist. The name and phone start as the identifier from the intent; the profile fetched in
 * processLogics then replaces the name with the nickname, if one is set, and picks the avatar.
 * Both actions share ResultCallBack, which closes the screen once the action succeeds.
 */
package com.selvatro.sample.tim.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * 好友资料: 删除好友, 加入黑名单
 */
public class ProfileActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    private String identify;
    private String avatvr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tim_profile;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // Both extras come from the opening screen; "identify" is the IM identifier and "avatvr"
        // an optional avatar URL.
        identify = getIntent().getStringExtra("identify");
        avatvr = getIntent().getStringExtra("avatvr");
        // The identifier stands in for the name until the fetched profile supplies a nickname.
        tvName.setText(identify);
        tvPhone.setText("手机号：" + identify);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Asks for one profile only, so a successful result is read at index 0.
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(identify), new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // If the profile can't be fetched, the avatar passed in the intent is shown, or
                // the logo if that is null.
                showAvatar(avatvr);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                TIMUserProfile profile = profiles.get(0);
                if (!TextUtils.isEmpty(profile.getNickName())) {
                    tvName.setText(profile.getNickName());
                }
                // A non-empty avatar passed in the intent wins over the profile's face URL; the
                // face URL is used only when the extra is missing or empty.
                showAvatar(TextUtils.isEmpty(avatvr) ? profile.getFaceUrl() : avatvr);
            }
        });
    }

    /**
     * The logo is shown while loading and whenever the URL is null or fails to load.
     */
    private void showAvatar(String url) {
        Glide.with(mActivity).load(url).placeholder(R.mipmap.ic_logo_20).error(R.mipmap.ic_logo_20).into(ivAvatar);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("好友资料");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    /**
     * Both actions take effect at once, with no confirmation step.
     */
    @Override
    @OnClick({R.id.btn_del, R.id.btn_black})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_del:
                TIMFriendshipManager.getInstance().deleteFriend(identify, new ResultCallBack("已删除好友"));
                break;
            case R.id.btn_black:
                TIMFriendshipManager.getInstance().addBlackList(identify, new ResultCallBack("已加入黑名单"));
                break;
        }
    }

    /**
     * 成功提示后关闭, 失败提示原因
     */
    private class ResultCallBack implements TIMCallBack {
        /**
         * Toast text for success; each action passes its own wording.
         */
        private final String okMsg;

        ResultCallBack(String okMsg) {
            this.okMsg = okMsg;
        }

        @Override
        public void onError(int code, String desc) {
            showToastError("操作失败：" + desc);
        }

        @Override
        public void onSuccess() {
            showToastSuccess(okMsg);
            // Once the friend is deleted or blacklisted, the profile screen has nothing left to
            // act on, so it closes.
            finishActivity();
        }
    }
}
