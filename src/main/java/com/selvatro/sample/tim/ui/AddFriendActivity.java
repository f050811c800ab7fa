/*
 * Shows the user passed in by the intent and sends that user a friend request through the IM SDK.
 * The outcome, or a message for each known refusal code, is shown both in the state line and as a
 * toast. The screen calls the SDK directly; it creates no presenter.
 */
package com.selvatro.sample.tim.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * 添加好友: 发送好友申请并显示结果
 */
public class AddFriendActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.btn_add)
    Button btnAdd;

    private String id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tim_add_friend;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // The "id" extra is the IM identifier the request goes to, and it is also shown as the
        // phone number.
        id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        // The extra key is read as "avatvr", so the caller must store the avatar URL under that
        // exact key.
        String avatvr = getIntent().getStringExtra("avatvr");
        tvName.setText(name);
        tvPhone.setText("手机号：" + id);
        // The logo is shown while the avatar loads and stays if the URL is null or fails to load.
        Glide.with(mActivity).load(avatvr).placeholder(R.mipmap.ic_logo_20).error(R.mipmap.ic_logo_20).into(ivAvatar);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("添加好友");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.btn_add})
    public void onClick(View view) {
        // The base class handles the click first; the add request is handled afterwards.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_add:
                // The request is asynchronous, so the button stays enabled until the callback
                // reports success.
                TIMFriendshipManager.getInstance().addFriend(id, new TIMValueCallBack<Integer>() {
                    @Override
                    public void onError(int code, String desc) {
                        String msg;
                        // Three SDK codes get fixed messages; any other code falls back to the
                        // SDK's own description.
                        switch (code) {
                            case TIMFriendshipManager.ERR_DENY_ANY:
                                msg = "对方拒绝任何人添加好友";
                                break;
                            case TIMFriendshipManager.ERR_IN_BLACKLIST:
                                msg = "黑名单中的用户无法添加";
                                break;
                            case TIMFriendshipManager.ERR_ADD_SELF:
                                msg = "不能添加自己为好友";
                                break;
                            default:
                                msg = "添加好友失败：" + desc;
                                break;
                        }
                        tvState.setText(msg);
                        showToastError(msg);
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        String msg;
                        // Any result other than ADD_RESULT_FRIEND counts as a request waiting for
                        // the other user to accept.
                        if (result == TIMFriendshipManager.ADD_RESULT_FRIEND) {
                            msg = "已成为好友";
                        } else {
                            msg = "好友申请已发送，等待对方验证";
                        }
                        // The button is disabled only on success, so after an error the user can
                        // send the request again.
                        btnAdd.setEnabled(false);
                        tvState.setText(msg);
                        showToastSuccess(msg);
                    }
                });
                break;
        }
    }
}
