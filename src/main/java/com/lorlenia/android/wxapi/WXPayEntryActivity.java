/*
 * Receives the intents WeChat delivers for a payment result and passes each one to
 * IWXAPI.handleIntent, with this activity as the event handler. onResp maps a response of type 5
 * onto one of two broadcasts, OK or FAILED, and then closes the activity.
 */
package com.lorlenia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvatro.sample.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent matches the one now being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5：微信支付回调
		if (resp.getType() == 5) {
			Intent mIntentOk= new Intent("ACTION_CALLBACK_WECHAT_PAY_OK");
			Intent mIntentFailed= new Intent("ACTION_CALLBACK_WECHAT_PAY_FAILED");
			// Limiting each broadcast to this app's package means only receivers in this app get
			// it.
			mIntentOk.setPackage(getPackageName());
			mIntentFailed.setPackage(getPackageName());

			LogUtils.d("--支付回调");

			// Only errCode 0 sends the OK broadcast. Every other code, including unlisted ones,
			// sends FAILED. The cases differ only in what they log.
			switch (resp.errCode) {
				case 0:
					sendBroadcast(mIntentOk);
					LogUtils.d("--支付成功");
					break;
				case -1:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--一般错误-1");
					break;
				case -2:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--用户取消");
					break;
				case -3:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--支付失败");
					break;
				case -4:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--认证被否决");
					break;
				case -5:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--不支持错误");
					break;
				default:
					sendBroadcast(mIntentFailed);
					LogUtils.d("--未知错误"+resp.errCode);
					break;
			}

			// The activity closes only after a type 5 response; other response types leave it
			// open.
			finish();
		}
	}
}
