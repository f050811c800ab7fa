/*
 * Registers a new account from a phone number, SMS code, password and chosen role. Tapping the
 * code button checks the phone, disables the button, starts CodeTimerService and requests a code;
 * countdown text returns through mCodeHandler, which re-enables the button when the count ends.
 * Submitting runs the checks in processReg in order and shows the first failure as a toast,
 * otherwise posts the form; on success the phone is saved under USER_PHONE and the screen closes.
 * The timer service is stopped in onDestroy.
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
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.service.CodeTimerService;
import com.selvatro.sample.ui.my.model.CodeBean;
import com.selvatro.sample.utils.RegExpUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe 注册
 */
public class RegActivity extends BaseMVPActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_code)
    Button btnCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd2)
    EditText etPwd2;
    @BindView(R.id.rg_type)
    RadioGroup rgType;
    /**
     * -1 means no role has been picked, and processReg refuses to submit while it holds -1; rb_s
     * sets 2 and rb_t sets 1, and the value is sent as types.
     */
    private int selectType = -1;
    /**
     * The same Intent starts and stops CodeTimerService, so stopService in onDestroy targets the
     * service that judgeCode started.
     */
    private Intent mIntent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(mIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // Countdown messages from the service reach btnCode only through this handler.
        CodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(mActivity, CodeTimerService.class);

        //注册身份 切换
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_s:
                        selectType = 2;
                        break;
                    case R.id.rb_t:
                        selectType = 1;
                        break;
                }
            }
        });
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
        toolbar.setTitle("注册");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.tv_xieyi, R.id.btn_code, R.id.btn_submit})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_xieyi:
                // Opens the registration agreement in the shared web view, passing source type,
                // title and address as extras.
                Bundle bundle = new Bundle();
                bundle.putString("webFrom", "url");
                bundle.putString("webTitle", "注册协议");
                bundle.putString("webPath", "https://app.sample.example/school/api/eduRichtext/showRichtext?types=1");
                openActivity(BaseWebViewActivity.class, bundle);
                break;
            case R.id.btn_code:
                judgeCode();
                break;
            case R.id.btn_submit:
                processReg();
                break;
        }
    }

    /**
     * 验证码监听
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // WHAT_COUNTING only updates the label and leaves the button disabled; WHAT_END also
            // re-enables it. Both call toString on msg.obj, so each message must carry a non-null
            // obj.
            if (msg.what == CodeTimerService.WHAT_COUNTING) {
                btnCode.setText(msg.obj.toString());
            } else if (msg.what == CodeTimerService.WHAT_END) {
                btnCode.setEnabled(true);
                btnCode.setText(msg.obj.toString());
            }
        }
    };

    /**
     * 验证码处理
     */
    private void judgeCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phone)) {
            showToastError("请输入正确的手机号码");
        } else {
            // The button is disabled before the service starts, so repeated taps cannot start the
            // timer twice; it stays disabled until WHAT_END arrives, even if the code request
            // fails.
            btnCode.setEnabled(false);
            startService(mIntent);
            // Passes 1 as the type field of the code request.
            requestByCode(phone, 1);
        }
    }

    private void processReg() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        String password2 = etPwd2.getText().toString().trim();
        // Checks run in this order and stop at the first failure, so each tap shows at most one
        // toast; for example an empty code is reported before any password check runs.
        if (TextUtils.isEmpty(phone)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phone)) {
            showToastError("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            showToastError("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            showToastError("您还未输入密码");
        } else if (!RegExpUtils.isPassword(password)) {
            showToastError("请输入6-12位密码，字母数字");
        } else if (TextUtils.isEmpty(password2)) {
            showToastError("请输入确认密码");
        } else if (!password.equals(password2)) {
            showToastError("两次密码输入不一致");
        } else if (-1 == selectType) {
            showToastError("请选择注册的身份");
        } else {
            // password2 is sent, and it equals password at this point because the mismatch check
            // above has passed.
            requestByRegister(phone, password2, code, selectType);
        }
    }

    /**
     * 获取验证码
     */
    private void requestByCode(String phone, int type) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("phone", phone);
        mData.put("type", type);
        addSubscription(apiService().getCode(mData), new ApiCallback<CodeBean>() {

            @Override
            public void onSuccess(CodeBean info) {
                // Only a non-1 error code is reported; a successful send shows no message, since
                // the countdown on btnCode already shows progress.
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
                // Closes the progress dialog opened at the start of this request.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 注册请求
     */
    private void requestByRegister(final String phone, String password, String code, int types) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("phone", phone);
        mData.put("password", password);
        mData.put("code", code);
        mData.put("types", types);
        addSubscription(apiService().register(mData), new ApiCallback<BaseResultNullModel>() {

            @Override
            public void onSuccess(BaseResultNullModel info) {
                if (1 == info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    // Saves the phone under USER_PHONE so later screens can read it; neither
                    // password is stored.
                    SPUtils.put(mActivity, "USER_PHONE", phone);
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
                dismissProgressDialog();
            }
        });
    }
}
