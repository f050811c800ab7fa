/*
 * Collects feedback text, shows its length against a 200-character limit, and posts it with the
 * stored user id to saveFeedback. etTextWatcher keeps strContent in step with the editor and makes
 * the submit button clickable only when there is text. onClick then reads strContent, and the
 * screen closes half a second after a successful save.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.utils.DensityUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ==============================================
 * <p>
 * 描 述： 意见反馈
 * <p>
 * ==============================================
 */
public class FeedActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * The latest editor text, written by etTextWatcher and read by onClick when submitting.
     */
    private String strContent = "";
    /**
     * Pixel value of 10dp, computed in initViewsAndPresenter and applied again after each
     * background change.
     */
    int padding = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        padding = DensityUtils.dp2px(mActivity, 10);
        etContent.addTextChangedListener(etTextWatcher);
        // Starts unclickable because the editor starts empty; etTextWatcher switches this from
        // then on.
        btnSave.setClickable(false);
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
        toolbar.setTitle("意见反馈");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.btn_save)
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_save: // 提交
                // The limit is checked only here, not while typing: 201 characters shows the error
                // and nothing is sent, while exactly 200 is accepted.
                if (strContent.length() > 200) {
                    showToastError("超过最大文字数量");
                } else {
                    requestByFeed(strContent);
                }
                break;
        }
    }

    /**
     * 输入框监听事件
     */
    TextWatcher etTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole editor text instead of using s, so strContent always matches what is
            // shown.
            strContent = etContent.getText().toString();
            tvHint.setText(strContent.length() + "/200");
            if (TextUtils.isEmpty(strContent)) {
                etContent.setBackgroundResource(R.drawable.shape_radius_gray_5);
                // Padding is set again because changing the background drawable can reset the
                // view's padding.
                etContent.setPadding(padding, padding, padding, padding);
                // An empty editor gives a gray, unclickable button; any text gives a blue,
                // clickable one.
                btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorGary));
                btnSave.setClickable(false);
            } else {
                etContent.setBackgroundResource(R.drawable.shape_radius_blue_5);
                etContent.setPadding(padding, padding, padding, padding);
                btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorBlue));
                btnSave.setClickable(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /* 请求网络 */

    /**
     * 意见反馈
     */
    private void requestByFeed(String leaving) {
        showProgressDialog();

        Map<String, Object> mData = new HashMap<String, Object>();
        // The user id comes from SPUtils under "USER_ID", with 0 passed as the default.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("leaving", leaving);

        addSubscription(apiService().saveFeedback(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                // An errorCode of 1 means success in these responses; any other value shows the
                // server's message, and the screen stays open.
                if (1 == info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    // Closes 500 ms after success, so the success toast appears before the screen
                    // goes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 500);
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
