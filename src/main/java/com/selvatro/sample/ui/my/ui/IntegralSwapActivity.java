/*
 * Shows the point-exchange packages in a sideways list, lets the user pick one, and submits the
 * exchange with a phone number and, for some package types, the wx field. processLogics loads the
 * list and preselects its first entry into mData. A tap replaces mData and passes the position to
 * the adapter's setIndex. The submit click validates mData and the inputs before requestBySwap
 * posts them. On success the screen closes after a short delay. No presenter is created; both
 * requests go through addSubscription with an ApiCallback.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.IntegralSwapAdapter;
import com.selvatro.sample.ui.my.model.IntegralSwapBean;
import com.selvatro.sample.utils.RegExpUtils;
import com.selvatro.sample.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * describe:积分兑换
 *
 */

public class IntegralSwapActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_wx)
    EditText etWx;

    /**
     * Created in initRec; the list callback in requestByPointList fills it, so initRec has to run
     * first.
     */
    private IntegralSwapAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_swap;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRec();
        // No presenter: this screen calls apiService() directly.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        requestByPointList();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("积分兑换");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void initRec() {
        adapter = new IntegralSwapAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // Horizontal, so the packages scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvList.setLayoutManager(layoutManager);
        // Shown while the adapter holds no items, for example when the list request failed or
        // returned an empty array.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's parameter named adapter shadows the field, so the field is
                // reached through IntegralSwapActivity.this.
                IntegralSwapActivity.this.adapter.setIndex(position);
                // The listener's adapter argument is the same instance, so this reads the package
                // at the tapped position.
                mData = (IntegralSwapBean.DataBean) adapter.getItem(position);
            }
        });
    }

    /**
     * The package that will be submitted. It stays null until the list loads with at least one
     * entry or the user taps one, and submit refuses while it is null.
     */
    private IntegralSwapBean.DataBean mData;

    @Override
    @OnClick({R.id.btn_submit})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // The checks run in order: package chosen, phone not empty, phone format, then wx
                // when required. The first failure shows a toast and stops without a request.
                if (mData == null) {
                    showToastError("请选择套餐");
                    break;
                }
                String phone = etPhone.getText().toString().trim();
                String wx = etWx.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToastError("请输入手机号");
                    break;
                }

                // Runs after the empty check, so an empty phone gets its own message instead of
                // the format one.
                if (!RegExpUtils.isMobile(phone)) {
                    showToastError("请输入正确的手机号");
                    break;
                }

                // wx is required only when the package types value is 2; other types submit it
                // even if it is empty.
                if (mData.getTypes() == 2 && TextUtils.isEmpty(wx)) {
                    showToastError("请输入微信号");
                    break;
                }
                // The numbers are turned into strings by concatenation; for example, types 2 and
                // id 15 are sent as "2" and "15".
                requestBySwap(mData.getTypes() + "", mData.getId() + "", phone, wx);
                break;
        }
    }


    private void requestByPointList() {
        showProgressDialog();
        addSubscription(apiService().getIntegralSwapList(), new ApiCallback<IntegralSwapBean>() {
            @Override
            public void onSuccess(IntegralSwapBean info) {
                // errorCode 1 means success; any other code shows the server's msg.
                if (1 == info.getErrorCode()) {
                    adapter.setNewData(info.getData());
                    if (info != null && info.getData() != null && info.getData().size() > 0) {
                        // Preselects the first package so submit works without a tap.
                        mData = info.getData().get(0);
                    }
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
                // Hides the dialog opened at the start of the request, on both the success and the
                // failure path.
                dismissProgressDialog();
            }
        });
    }


    private void requestBySwap(String types, String id, String phone, String wx) {
        showProgressDialog();
        // This local map shadows the mData field; the selected package is not touched.
        Map<String, Object> mData = new HashMap<>();
        // Uses the user id that login stored, and 0 when none is stored.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("types", types);
        mData.put("id", id);
        mData.put("phone", phone);
        mData.put("wx", wx);
        addSubscription(apiService().saveIntegralSwap(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                if (1 == info.getErrorCode()) {
                    showToastSuccess("兑换成功！");
                    // Finishes 500 ms later, so the success toast appears before the screen
                    // closes.
                    new Handler().postDelayed(new Runnable() {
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
