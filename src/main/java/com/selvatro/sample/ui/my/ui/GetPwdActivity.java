/*
 * Resets a forgotten password: the user asks for an SMS code for a phone number, then submits the
 * code with a new password to forgetPassword. Asking for a code starts CodeTimerService, which
 * posts countdown messages to mCodeHandler. The handler changes the code button's text and
 * re-enables the button when the countdown ends. initViewsAndPresenter must register that handler
 * and build mIntent before any click, and onDestroy stops the service with the same intent.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.service.CodeTimerService;
import com.selvatro.sample.ui.my.model.CodeBean;
import com.selvatro.sample.utils.RegExpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ==============================================
 * <p>
 * 描 述： 忘记密码
 * <p>
 * ==============================================
 */
public class GetPwdActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd2)
    EditText etPwd2;
    @BindView(R.id.btn_code)
    Button btnCode; // 获取验证码

    /**
     * Built once in initViewsAndPresenter; it starts the countdown in judgeCode and stops it in
     * onDestroy.
     */
    private Intent mIntent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown service so that it does not outlive the screen.
        stopService(mIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_pwd;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // The handler is registered on the service before the service is started, so that the
        // first countdown messages reach this screen.
        CodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(mActivity, CodeTimerService.class);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("忘记密码");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }


    /**
     * 按钮点击事件
     */
    @OnClick({R.id.btn_code, R.id.btn_submit})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_code: // 获取验证码
                judgeCode();
                break;
            case R.id.btn_submit: // 设置新密码
                processGetPwd();
                break;
        }
    }


    /**
     * 请求验证码前判断
     */
    private void judgeCode() {
        String phone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phone)) {
            showToastError("请输入正确的手机号码");
        } else {
            // The button stays disabled until the service sends WHAT_END; the countdown starts
            // before the code request returns, so it runs even if the request fails.
            btnCode.setEnabled(false);
            startService(mIntent);
            requestByCode(phone, 2); // 请求验证码
        }
    }


    /**
     * 提交新密码事件
     */
    private void processGetPwd() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        String password2 = etPwd2.getText().toString().trim();

        // Checks run in order, and only the first one that fails shows its toast: a valid phone
        // and code with two different passwords reaches only the mismatch message.
        if (TextUtils.isEmpty(phone)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phone)) {
            showToastError("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            showToastError("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            showToastError("您还未输入密码");
        } else if (!RegExpUtils.isPassword(password)) { // 不符合
            showToastError("请输入6-12位密码，字母数字");
        } else if (TextUtils.isEmpty(password2)) {
            showToastError("请输入确认密码");
        } else if (!password.equals(password2)) {
            showToastError("两次密码输入不一致");
        } else {
            // 验证码由后台校验
            // POST 手机号 密码 验证码到后台
            requestByGetPwd(phone, password2, code);
        }
    }

    /**
     * Created on the main thread, so its messages update the button there; WHAT_COUNTING changes
     * only the text, WHAT_END also re-enables the button, and both use msg.obj as the text.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CodeTimerService.WHAT_COUNTING) {
                btnCode.setText(msg.obj.toString());
            } else if (msg.what == CodeTimerService.WHAT_END) {
                btnCode.setEnabled(true);
                btnCode.setText(msg.obj.toString());
            }
        }
    };


    /* 网络请求 */

    /**
     * 请求验证码
     */
    private void requestByCode(String phone, int type) {
        showProgressDialog();

        Map<String, Object> mData = new HashMap<String, Object>();
        mData.put("phone", phone);
        mData.put("type", type); // 1注册2找回密码

        addSubscription(apiService().getCode(mData), new ApiCallback<CodeBean>() {
            @Override
            public void onSuccess(CodeBean info) {
                // Only errors are shown; on success nothing is shown, because the countdown is
                // already running.
                if (1 != info.getErrorCode()) {
                    showToastError(info.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * 请求找回密码
     */
    private void requestByGetPwd(String phone, String password, String code) {
        showProgressDialog();

        Map<String, Object> mData = new HashMap<String, Object>();
        mData.put("phone", phone);
        mData.put("password", password);
        mData.put("code", code);

        addSubscription(apiService().forgetPassword(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                if (1 == info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    // Closes right after the success toast, with no delay.
                    finishActivity();
                } else {
                    showToastError(info.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
                // Hides the dialog shown at the start of requestByGetPwd.
                dismissProgressDialog();
            }
        });
    }


}
