// Stand-in for the WeChat SDK (needs the WeChat app and its billing, not here). There is no WeChat and no
// billing here, so a pay request always answers unpaid: like WeChat, it calls the app back by starting the
// app's com.lorlenia.android.wxapi.WXPayEntryActivity with a pay response (type 5) in the extras, errCode -1 for
// an incomplete request and -2 (not paid) otherwise. Only tests may deliver a paid response, by starting that
// activity themselves with a PayResp (errCode 0) written through toBundle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {
    /** The entry activity WeChat calls back: the package the app is registered under with WeChat, + ".wxapi.WXPayEntryActivity". */
    static final String PAY_ENTRY = "com.lorlenia.android.wxapi.WXPayEntryActivity";

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayReq pay = (PayReq) req;
        PayResp resp = new PayResp();
        if (TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.partnerId) || TextUtils.isEmpty(pay.prepayId)
                || TextUtils.isEmpty(pay.nonceStr) || TextUtils.isEmpty(pay.timeStamp) || TextUtils.isEmpty(pay.sign)) {
            resp.errCode = -1;
            resp.errStr = "incomplete pay request";
        } else {
            resp.errCode = -2;
            resp.errStr = "not paid: no WeChat billing here";
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), PAY_ENTRY);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras.getInt(BaseResp.EXTRA_TYPE, 0) != PayResp.TYPE) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
