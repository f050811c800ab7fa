/*
 * Rebinds the account to a new phone number once the user enters the old number, password, new
 * number and an SMS code. Four TextWatchers keep a non-empty flag per field and recolor the save
 * and code buttons as the flags change. Requesting a code validates the new number, disables the
 * code button and starts CodeTimerService, whose messages to mCodeHandler update the button text
 * until the countdown ends. Saving validates every field and posts bindingPhone; on success the
 * new number is stored under USER_PHONE and the screen closes.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:换绑手机号
 */

public class UpdatePhoneActivity extends BaseMVPActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_phone_old)
    EditText etPhoneOld;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_phone_new)
    EditText etPhoneNew;
    @BindView(R.id.btn_code)
    Button btnCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_save)
    Button btnSave;
    private String mPhoneOld;
    private String mPwd;
    private String mPhoneNew;
    /**
     * Each flag is true while its field holds any text, untrimmed; showBtn enables saving only
     * when all four are true.
     */
    private boolean isPhoneOld, isPwd, isPhoneNew, isCode;
    /**
     * The same intent starts the timer service in judgeCode and stops it in onDestroy.
     */
    private Intent mIntent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_phone;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle state) {
        initToolbar();
        etPhoneOld.addTextChangedListener(etTextWatcherPhoneOld);
        etPwd.addTextChangedListener(etTextWatcherPwd);
        etPhoneNew.addTextChangedListener(etTextWatcherPhoneNew);
        etCode.addTextChangedListener(etTextWatcherCode);

        // The handler is handed to the service class through a static setter before any start, so
        // countdown messages arrive here.
        CodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(mActivity, CodeTimerService.class);
        return null;
    }

    @Override
    protected void processLogics(Bundle state) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("换绑手机");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.btn_code, R.id.btn_save})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_code:
                judgeCode();
                break;
            case R.id.btn_save:
                processChangePhone();
                break;
        }
    }

    /**
     * Counting messages change only the text, so the button stays disabled from judgeCode until
     * the end message re-enables it; both kinds expect a non-null msg.obj.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown service along with the screen; stopping a service that was never
        // started has no effect.
        stopService(mIntent);
    }

    /**
     * Only the new number is checked here; the old number and password are not needed to request a
     * code.
     */
    private void judgeCode() {
        String mPhone = etPhoneNew.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(mPhone)) {
            showToastError("请输入正确的手机号码");
        } else {
            // The button is disabled before the request, so even if the code request fails it
            // stays disabled until the service sends its end message.
            btnCode.setEnabled(false);
            startService(mIntent);
            requestByCode(mPhone, 3);
        }
    }

    //校验输入并提交换绑手机号
    private void processChangePhone() {
        // Unlike the watchers, these values are trimmed, so a field holding only spaces can enable
        // the save button but still fail these checks.
        String phoneOld = etPhoneOld.getText().toString().trim();
        String phoneNew = etPhoneNew.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Checks run in order and only the first failing one is shown; the old and new numbers
        // share the same messages, so the toast does not say which number is wrong.
        if (TextUtils.isEmpty(phoneOld)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phoneOld)) {
            showToastError("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(phoneNew)) {
            showToastError("您还未输入手机号码");
        } else if (!RegExpUtils.isMobileNO(phoneNew)) {
            showToastError("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(code)) {
            showToastError("请输入验证码");
        } else if (TextUtils.isEmpty(pwd)) {
            showToastError("您还未输入密码");
        } else if (!RegExpUtils.isPassword(pwd)) {
            showToastError("请输入6-12位密码，字母数字");
        } else {
            requestByChangePhone(phoneOld, pwd, code, phoneNew);
        }
    }

    //旧手机号文本改变的监听事件
    TextWatcher etTextWatcherPhoneOld = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's full text rather than s, then updates the save button state.
            mPhoneOld = etPhoneOld.getText().toString();
            if (TextUtils.isEmpty(mPhoneOld)) {
                isPhoneOld = false;
            } else {
                isPhoneOld = true;
            }
            showBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //密码文本改变的监听事件
    TextWatcher etTextWatcherPwd = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mPwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(mPwd)) {
                isPwd = false;
            } else {
                isPwd = true;
            }
            showBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //新手机号文本改变的监听事件
    TextWatcher etTextWatcherPhoneNew = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mPhoneNew = etPhoneNew.getText().toString();
            if (TextUtils.isEmpty(mPhoneNew)) {
                isPhoneNew = false;
            } else {
                isPhoneNew = true;
            }
            // The new number also drives the code button, which becomes clickable whenever that
            // field is non-empty, before any format check.
            showBtnCode();
            showBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //验证码文本改变的监听事件
    TextWatcher etTextWatcherCode = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                isCode = false;
            } else {
                isCode = true;
            }
            showBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Blue and clickable when all four fields have text; otherwise grey and set not clickable.
     */
    private void showBtn() {
        if (isCode && isPhoneNew && isPhoneOld && isPwd) {
            btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorBlue));
            btnSave.setClickable(true);
        } else {
            btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorGary));
            btnSave.setClickable(false);
        }
    }

    private void showBtnCode() {
        if (isPhoneNew) {
            btnCode.setBackgroundColor(getResources().getColor(R.color.bgColorBlue));
            btnCode.setClickable(true);
        } else {
            btnCode.setBackgroundColor(getResources().getColor(R.color.bgColorGary));
            btnCode.setClickable(false);
        }
    }
    // 发送网络请求（获取验证码）
    private void requestByCode(String phone, final int type) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("phone", phone);
        mData.put("type", type);
        // An error code of 1 means the code was sent and nothing is shown; any other code or a
        // failure shows a toast, and onFinish closes the progress dialog in every case.
        addSubscription(apiService().getCode(mData), new ApiCallback<CodeBean>() {
            @Override
            public void onSuccess(CodeBean model) {
                if (1 != model.getErrorCode()) {
                    showToastError(model.getMsg());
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

    //发送网络请求（换绑手机号）
    private void requestByChangePhone(String oldPhone, String pwd, String code, final String newPhone) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("phone", oldPhone);
        mData.put("password", pwd);
        mData.put("code", code);
        // The old number, password, SMS code and new number all go to the server in one map.
        mData.put("newPhone", newPhone);
        addSubscription(apiService().bindingPhone(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel model) {
                if (1 == model.getErrorCode()) {
                    showToastSuccess(model.getMsg());
                    // Only after the server returns 1 is the locally stored USER_PHONE replaced
                    // with the new number.
                    SPUtils.put(mActivity, "USER_PHONE", newPhone);
                    finishActivity();
                } else {
                    showToastError(model.getMsg());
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
