/*
 * Settings screen that sends rows to the password, phone, blacklist and notification screens,
 * handles logout, and shows and edits who may add the user as a friend. On creation it builds a
 * FriendshipManagerPresenter and asks for the user's own profile. showUserInfo, the FriendInfoView
 * callback, then writes the current friend-request rule into tvItem3. Picking a new rule from the
 * list dialog sends it to TIMFriendshipManager, and the label is rewritten only when that call
 * succeeds. Logout clears local preferences and the shared IM singletons before opening the login
 * screen.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.tim.model.FriendshipInfo;
import com.selvatro.sample.tim.model.GroupInfo;
import com.selvatro.sample.tim.model.UserInfo;
import com.selvatro.sample.tim.ui.BlackListActivity;
import com.selvatro.sample.utils.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.FriendInfoView;

import java.util.List;

public class SettingsActivity extends BaseMVPActivity implements FriendInfoView {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Label for the friend-request rule; both showUserInfo and a successful rule change write to
     * it.
     */
    @BindView(R.id.tv_item_3)
    TextView tvItem3;

    /**
     * Profile loading runs through this presenter, because the base-class presenter is left null.
     */
    private FriendshipManagerPresenter friendshipManagerPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();

        friendshipManagerPresenter = new FriendshipManagerPresenter(this);
        // Requests the user's own profile; the result is rendered by showUserInfo.
        friendshipManagerPresenter.getMyProfile();
        // Returning null gives the base activity no presenter of its own.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("设置");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.riv_item_1, R.id.riv_item_2, R.id.btn_save, R.id.riv_item_3, R.id.riv_item_4,R.id.riv_item_5})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.riv_item_1:
                openActivity(UpdatePwdActivity.class);
                break;
            case R.id.riv_item_2:
                openActivity(UpdatePhoneActivity.class);
                break;
            case R.id.btn_save:
                // The confirm dialog's listener gets every button press, so the logout body runs
                // only for BUTTON_POSITIVE.
                showDialog("提示", "确定 要退出登录吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (DialogInterface.BUTTON_POSITIVE == i) {
                            // The phone is read before clear() wipes every preference and is
                            // written back afterwards. If it were read after the clear, it would
                            // come back as the empty default and be lost.
                            String phone = SPUtils.get(mActivity, "USER_PHONE", "").toString();
                            SPUtils.clear(mActivity);
                            SPUtils.put(mActivity, "USER_PHONE", phone);
                            // The IM login keys are stored as empty strings rather than left
                            // absent.
                            SPUtils.put(mActivity, "TIM_U_ID", "");
                            SPUtils.put(mActivity, "TIM_U_USERSIG", "");
                            // 用户数据清除
                            UserInfo.getInstance().setId(null);
                            // 清除消息事件
                            MessageEvent.getInstance().clear();
                            // 清除好友关系信息
                            FriendshipInfo.getInstance().clear();
                            // 清除所有群信息
                            GroupInfo.getInstance().clear();

                            // Signs out of the IM service with no callback, after all the local
                            // state above is already gone.
                            LoginBusiness.logout(null);

                            finishActivity();
                            openActivity(LoginActivity.class);
                        }
                    }
                });
                break;
            case R.id.riv_item_3:
                new MaterialDialog.Builder(mActivity)
                        .title("好友申请")
                        .items(R.array.select_item_friend)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // List positions map to allow types in the order of
                                // R.array.select_item_friend: 0 needs confirmation, 1 denies
                                // everyone, 2 allows everyone. Any other position leaves type
                                // null.
                                TIMFriendAllowType type = null;
                                switch (position) {
                                    case 0:
                                        type = TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM;
                                        break;
                                    case 1:
                                        type = TIMFriendAllowType.TIM_FRIEND_DENY_ANY;
                                        break;
                                    case 2:
                                        type = TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY;
                                        break;
                                    default:
                                        break;
                                }
                                // Only the allow type is set on the parameter object sent to
                                // modifyProfile.
                                TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
                                param.setAllowType(type);

                                TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        // On failure the label keeps its old value and a toast
                                        // reports the error.
                                        showToastNormal(getString(R.string.setting_friend_confirm_change_err));
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // On success the label shows the exact text of the chosen
                                        // list item, so it matches the dialog wording rather than
                                        // the wording used by showUserInfo.
                                        tvItem3.setText(text);
                                    }
                                });
                            }
                        }).show();
                break;
            case R.id.riv_item_4:
                openActivity(BlackListActivity.class);
                break;
            case R.id.riv_item_5:
                openActivity(MessageNotifySettingActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Reads only the first profile, so the list must hold at least one entry. Each of the three
     * known allow types gets its own label, and any other value falls back to the allow-everyone
     * label.
     */
    @Override
    public void showUserInfo(List<TIMUserProfile> infos) {
        if (infos.get(0).getAllowType() == TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM){
            tvItem3.setText("需验证");
        }else if (infos.get(0).getAllowType() == TIMFriendAllowType.TIM_FRIEND_DENY_ANY){
            tvItem3.setText("拒绝任何人添加");
        }else if (infos.get(0).getAllowType() == TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY){
            tvItem3.setText("允许任何人添加");
        }else {
            tvItem3.setText("允许任何人添加");
        }
    }
}
