/*
 * Lets a user change their password: the submit button runs processUpdate, which checks the three
 * fields in order. Only if all checks pass does it post the old and new passwords with the stored
 * phone number, and a successful reply closes the screen.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.utils.RegExpUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描 述： 修改密码
 */
public class UpdatePwdActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd2)
    EditText etPwd2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_pwd;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // No presenter; the request goes through addSubscription directly.
        return null;
    }

    /**
     * Nothing loads when the screen opens; all work starts from the submit button.
     */
    @Override
    protected void processLogics(Bundle savedInstanceState) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("修改密码");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.btn_submit})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                processUpdate();
                break;
        }
    }

    /**
     * Only the first failing check shows its message, in this order: empty old password, empty new
     * password, format, empty confirmation, mismatch.
     */
    private void processUpdate() {
        // Each input is trimmed first, so "  abc123 " is checked and sent as "abc123", and a field
        // of only spaces counts as empty.
        String oldPassword = etOldPwd.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        String password2 = etPwd2.getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword)) {
            showToastError("请输入原密码");
        } else if (TextUtils.isEmpty(password)) {
            showToastError("您还未输入密码");
        } else if (!RegExpUtils.isPassword(password)) {
            showToastError("请输入6-12位密码，字母数字");
        } else if (TextUtils.isEmpty(password2)) {
            showToastError("请输入确认密码");
        } else if (!password.equals(password2)) {
            showToastError("两次密码输入不一致");
        } else {
            requestByUpdatePwd(oldPassword, password);
        }
    }

    private void requestByUpdatePwd(String oldPassword, String password) {
        // The dialog shown here is dismissed in onFinish.
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        // The phone comes from SPUtils under USER_PHONE, falling back to an empty string.
        mData.put("phone", SPUtils.get(mActivity, "USER_PHONE", "").toString());
        mData.put("oldPassword", oldPassword);
        mData.put("password", password);
        addSubscription(apiService().updatePassword(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                if (1 == info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    // Closes the screen only on error code 1; any other code keeps it open and
                    // shows the server message.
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
