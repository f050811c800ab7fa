/*
 * Logs a user in with phone and password. processLogin validates the input and requestByLogin
 * posts it. On success, the profile fields returned are copied into SPUtils preferences, the IM
 * login starts with the stored id and signature, ACTION_CMD_LOGIN is broadcast and the screen
 * closes. The activity is the TIMCallBack for that IM login: onSuccess registers push services by
 * device brand, and onError handles being kicked off, a timeout and other codes. onResume refills
 * the phone field from the last stored phone. The screen also has a password visibility toggle and
 * links to the recovery and registration screens.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.tim.model.FriendshipInfo;
import com.selvatro.sample.tim.model.GroupInfo;
import com.selvatro.sample.tim.model.UserInfo;
import com.selvatro.sample.tim.utils.PushUtil;
import com.selvatro.sample.ui.my.model.UserBean;
import com.selvatro.sample.utils.LogUtils;
import com.selvatro.sample.utils.RegExpUtils;
import com.selvatro.sample.utils.SPUtils;
import com.huawei.android.pushagent.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseMVPActivity implements TIMCallBack {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;

    /**
     * processLogin sets these; requestByLogin receives them as final parameters of the same names.
     */
    private String phone, password;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after a successful login, a kick-off or a return from another
        // screen, the field shows the latest USER_PHONE.
        String phone = SPUtils.get(mActivity, "USER_PHONE", "").toString();
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            // Puts the cursor after the prefilled number.
            etPhone.setSelection(phone.length());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("登录");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    /**
     * false means the password is masked; each tap on iv_yan flips it.
     */
    private boolean isShowPwd = false;

    @Override
    @OnClick({R.id.btn_login, R.id.tv_get_pwd, R.id.btn_reg, R.id.iv_yan})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                processLogin();
                break;
            case R.id.iv_yan:
                // While the password is shown, it is masked again with
                // PasswordTransformationMethod; otherwise HideReturnsTransformationMethod displays
                // it as plain text. The flag flips afterwards.
                if (isShowPwd) {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPwd.setSelection(etPwd.getText().length());//将光标移至文字末尾
                } else {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPwd.setSelection(etPwd.getText().length());//将光标移至文字末尾
                }
                isShowPwd = !isShowPwd;
                break;
            case R.id.tv_get_pwd:
                openActivity(GetPwdActivity.class);
                break;
            case R.id.btn_reg:
                openActivity(RegActivity.class);
                break;
        }
    }

    private void processLogin() {
        phone = etPhone.getText().toString().trim();
        password = etPwd.getText().toString().trim();

        // Four checks in order: phone empty, phone format, password empty, password format. The
        // first failure shows its toast and returns without a request.
        if (TextUtils.isEmpty(phone)) {
            showToastError("您还未输入手机号码");
            return;
        }

        if (!RegExpUtils.isMobileNO(phone)) {
            showToastError("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToastError("您还未输入密码");
            return;
        }

        if (!RegExpUtils.isPassword(password)) {
            showToastError("请输入6-12位密码，字母数字");
            return;
        }

        requestByLogin(phone, password);
    }


    //判断是否运行在主进程中，小米推送注册需要
    private boolean shouldMiInit() {
        // Matches only a process that has this pid and whose name equals the package name exactly,
        // so a secondary process named with a suffix returns false.
        android.app.ActivityManager am = ((android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Final parameters, so the anonymous callback can store the typed phone.
     */
    private void requestByLogin(final String phone, final String password) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("phone", phone);
        mData.put("password", password);
        addSubscription(apiService().login(mData), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean info) {
                // The dialog is hidden here and in onFailure, because onFinish does nothing.
                dismissProgressDialog();
                if (1 == info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    // Stores the phone as typed, while TIM_U_ID below takes the phone from the
                    // server data.
                    SPUtils.put(mActivity, "USER_PHONE", phone);
                    SPUtils.put(mActivity, "USER_ID", info.getData().getId());
                    SPUtils.put(mActivity, "USER_STATE", info.getData().getTypes());
                    // May be overwritten below by a headimg entry in authenticationImg.
                    SPUtils.put(mActivity, "USER_HEAD_IMG", info.getData().getHeadimg());
                    SPUtils.put(mActivity, "USER_ADDRESS", info.getData().getAddress());
                    SPUtils.put(mActivity, "USER_BRTHDAY", info.getData().getBrthday());
                    SPUtils.put(mActivity, "USER_SEX", info.getData().getSex());
                    SPUtils.put(mActivity, "USER_NAME", info.getData().getName());
                    SPUtils.put(mActivity, "USER_INTEGRAL", info.getData().getIntegral());
                    SPUtils.put(mActivity, "USER_VIP_ENDTIME", info.getData().getEndTime());
                    SPUtils.put(mActivity, "USER_IS_VIP", info.getData().getIsMember());
                    SPUtils.put(mActivity, "USER_SCHOOL_ID", info.getData().getSchoolId());
                    SPUtils.put(mActivity, "USER_SCHOOL_NAME", info.getData().getSchoolName());
                    SPUtils.put(mActivity, "USER_T_SUB_ID", info.getData().getTeacherSubjectId());
                    SPUtils.put(mActivity, "USER_S_GRADE_ID", info.getData().getGradeId());
                    SPUtils.put(mActivity, "USER_S_GRADE_NAME", info.getData().getGradeName());
                    SPUtils.put(mActivity, "USER_S_CLASS_NAME", info.getData().getClassesName());
                    SPUtils.put(mActivity, "USER_S_SCHOOL_GRADE", info.getData().getEnrollmentYear());
                    SPUtils.put(mActivity, "USER_S_STATUS", info.getData().getStatus());
                    SPUtils.put(mActivity, "USER_S_MAX_ID", info.getData().getStudentSubjectIdMax());
                    SPUtils.put(mActivity, "USER_S_MIN_ID", info.getData().getStudentSubjectIdMin());
                    SPUtils.put(mActivity, "USER_T_IONGEVITY", info.getData().getIongevity());

                    SPUtils.put(mActivity, "TIM_U_ID", info.getData().getPhone());
                    SPUtils.put(mActivity, "TIM_U_USERSIG", info.getData().getUrlSig());

                    // authenticationImg is parsed as a JSON array of objects. Each object is
                    // checked for headimg, then idcardImg, then teacherImg, and only the first key
                    // found is stored. A parse or cast error is printed, keeps the values already
                    // written, and login continues.
                    if (!TextUtils.isEmpty(info.getData().getAuthenticationImg())) {
                        try {
                            JSONArray json = new JSONArray(info.getData().getAuthenticationImg());
                            for (int i = 0; i < json.length(); i++) {
                                // If an element is not an object, the cast throws; the catch below
                                // handles it.
                                JSONObject obj = (JSONObject) json.get(i);
                                if (obj.has("headimg")) {
                                    SPUtils.put(mActivity, "USER_HEAD_IMG", obj.getString("headimg"));
                                } else if (obj.has("idcardImg")) {
                                    SPUtils.put(mActivity, "USER_T_CRAD_IMG", obj.getString("idcardImg"));
                                } else if (obj.has("teacherImg")) {
                                    SPUtils.put(mActivity, "USER_T_AUTH_IMG", obj.getString("teacherImg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // IM login with the stored id and signature; this activity gets its result.
                    LoginBusiness.loginIm(SPUtils.get(mActivity, "TIM_U_ID", "").toString(),
                            SPUtils.get(mActivity, "TIM_U_USERSIG", "").toString(), LoginActivity.this);
                    // A broadcast with only the action set, so receivers registered for
                    // ACTION_CMD_LOGIN learn that login finished.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_CMD_LOGIN");
                    sendBroadcast(intent);
                    // Closes without waiting for the IM result; onSuccess and onError still arrive
                    // on this instance.
                    finishActivity();
                } else {
                    showToastError(info.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissProgressDialog();
                showToastError(msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * Failure callback of the IM login started in requestByLogin.
     */
    @Override
    public void onError(int i, String s) {
        LogUtils.d("login failed. code: " + i + " errmsg: " + s);
        switch (i) {
            case 6208:
                // 被踢下线，清空本地存储，保留手机号
                showToastNormal(getString(R.string.kick_logout));
                // Read before clear, which erases every stored key, and written back afterwards.
                String account = SPUtils.get(mActivity, "USER_PHONE", "").toString();
                SPUtils.clear(mActivity);
                SPUtils.put(mActivity, "USER_PHONE", account);
                // The IM id and signature are reset to empty strings instead of being left absent.
                SPUtils.put(mActivity, "TIM_U_ID", "");
                SPUtils.put(mActivity, "TIM_U_USERSIG", "");
                // Resets the in-memory IM state as well, so no cached user, messages, friends or
                // groups remain after the kick-off.
                UserInfo.getInstance().setId(null);
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                GroupInfo.getInstance().clear();
                LoginBusiness.logout(null);
                break;
            // The code that gets the login_error_timeout message; every other code gets the
            // generic login_error.
            case 6200:
                showToastError(getString(R.string.login_error_timeout));
                break;
            default:
                showToastError(getString(R.string.login_error));
                break;
        }
    }


    @Override
    public void onSuccess() {
        //推送
        PushUtil.getInstance();/*推送初始化*/
        MessageEvent.getInstance();/*事件监听处理*/

        // Compared case-sensitively with equals, so a differently spelled manufacturer matches
        // neither branch.
        String deviceMan = Build.MANUFACTURER;
        // One brand's push registers only when this is the main process, as decided by
        // shouldMiInit. The second branch requests a push token for the other brand.
        if (deviceMan.equals("Xiaomi") && shouldMiInit()) {
            //注册push服务
            MiPushClient.registerPush(getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } else if (deviceMan.equals("HUAWEI")) {
            PushManager.requestToken(this);
        }

        // A separate brand check through MzSystemUtils, independent of the manufacturer string
        // above.
        if (MzSystemUtils.isBrandMeizu(getApplicationContext())) {
            com.meizu.cloud.pushsdk.PushManager.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        }

        // Logs the IM environment after setup.
        LogUtils.d("imsdk env " + TIMManager.getInstance().getEnv());
    }
}
