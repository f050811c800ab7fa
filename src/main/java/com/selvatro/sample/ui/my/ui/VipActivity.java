/*
 * Shows the membership plans, lets the user pick one, places an order for it and hands the signed
 * reply to WeChat for payment. mData holds the chosen plan: the first plan after the list loads,
 * then whichever item is tapped. cmdReceiver handles the payment outcome; it is registered in
 * initViewsAndPresenter and unregistered in onDestroy. On success it reloads the user's points and
 * membership, stores them in SPUtils and refreshes the membership text.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.adapter.VipAdapter;
import com.selvatro.sample.ui.my.model.UserPointMsgBean;
import com.selvatro.sample.ui.my.model.VipBean;
import com.selvatro.sample.ui.my.model.VipOrderBean;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.SPUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * describe:会员中心 选择套餐, 微信支付开通会员
 */
public class VipActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_vip)
    TextView tvVip;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Tracks the highlighted position through setIndex, kept in step with mData.
     */
    private VipAdapter adapter;

    /**
     * 选中的套餐, 列表加载后默认第一个
     */
    private VipBean.DataBean mData;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViewsAndPresenter; each registration needs
        // this one unregister.
        unregisterReceiver(cmdReceiver);
    }

    /**
     * A field initializer, so the receiver exists before initViewsAndPresenter registers it.
     */
    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches on action strings, which must match those added in cmdIntentFilter; any
            // other action is ignored.
            switch (intent.getAction()) {
                case "ACTION_CALLBACK_WECHAT_PAY_OK":
                    showToastSuccess("支付成功");
                    // After a successful payment the membership data is fetched again rather than
                    // changed locally.
                    requestByPoint();
                    break;
                case "ACTION_CALLBACK_WECHAT_PAY_FAILED":
                    showToastError("支付未完成，会员状态未改变");
                    break;
            }
        }
    };

    /**
     * Lists exactly the two actions the receiver handles.
     */
    private IntentFilter cmdIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CALLBACK_WECHAT_PAY_OK");
        intentFilter.addAction("ACTION_CALLBACK_WECHAT_PAY_FAILED");
        return intentFilter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        initRec();
        // Registered during setup; the matching unregister is in onDestroy.
        registerReceiver(cmdReceiver, cmdIntentFilter());
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Shows the current membership text before the plan list arrives.
        tvVip.setText(AppUtils.showStudentVip(mActivity));
        requestByVipList();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("会员中心");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void initRec() {
        adapter = new VipAdapter();
        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // A horizontal list, so the plans scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvList.setLayoutManager(layoutManager);
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Updates the highlight and the selected plan together, so the pay button orders
                // the plan the user sees marked.
                VipActivity.this.adapter.setIndex(position);
                mData = (VipBean.DataBean) adapter.getItem(position);
            }
        });
    }

    @Override
    @OnClick({R.id.btn_pay, R.id.tv_record})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay:
                // Uses the plan in mData, which is set once the list loads with at least one plan
                // or once the user taps a plan.
                requestByOrder(mData.getId());
                break;
            case R.id.tv_record:
                openActivity(VipMsgActivity.class);
                break;
        }
    }

    private void requestByVipList() {
        showProgressDialog();
        addSubscription(apiService().getVipList(), new ApiCallback<VipBean>() {
            @Override
            public void onSuccess(VipBean info) {
                if (1 == info.getErrorCode()) {
                    // Empty or null data still goes to the adapter, which then shows the empty
                    // view; mData is set only when a first plan exists.
                    adapter.setNewData(info.getData());
                    if (info.getData() != null && info.getData().size() > 0) {
                        adapter.setIndex(0);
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
                dismissProgressDialog();
            }
        });
    }

    /**
     * 下单, 成功后调起微信支付
     */
    private void requestByOrder(int vipId) {
        showProgressDialog();
        // This local map is also named mData and shadows the selected-plan field inside this
        // method.
        Map<String, Object> mData = new HashMap<>();
        // USER_ID is read from SPUtils, with 0 when nothing is stored.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        mData.put("vipId", vipId);
        addSubscription(apiService().saveVipOrder(mData), new ApiCallback<VipOrderBean>() {
            @Override
            public void onSuccess(VipOrderBean info) {
                if (1 == info.getErrorCode()) {
                    // Only error code 1 leads to payment; any other code just shows the server
                    // message.
                    payByWechat(info.getData());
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

    private void payByWechat(VipOrderBean.DataBean order) {
        // The app id from the order both creates and registers the IWXAPI before the request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, order.getAppId());
        api.registerApp(order.getAppId());
        PayReq req = new PayReq();
        req.appId = order.getAppId();
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.packageValue = order.getPackageValue();
        req.sign = order.getSign();
        // This method returns without a result; cmdReceiver reacts to the pay OK and pay failed
        // broadcasts.
        api.sendReq(req);
    }

    /**
     * 获取会员信息, 刷新会员到期时间
     */
    private void requestByPoint() {
        // Reads the membership for USER_ID after a payment succeeds.
        Map<String, Object> mData = new HashMap<>();
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0));
        addSubscription(apiService().getUserPoint(mData), new ApiCallback<UserPointMsgBean>() {
            @Override
            public void onSuccess(UserPointMsgBean info) {
                if (1 == info.getErrorCode()) {
                    // Both values are stored before tvVip is rebuilt from AppUtils.showStudentVip.
                    SPUtils.put(mActivity, "USER_VIP_ENDTIME", info.getData().getEndTime());
                    SPUtils.put(mActivity, "USER_IS_VIP", info.getData().getIsMember());
                    tvVip.setText(AppUtils.showStudentVip(mActivity));
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
