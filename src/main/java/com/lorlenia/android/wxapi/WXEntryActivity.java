package com.lorlenia.android.wxapi;

import android.app.Activity;

/**
 * 微信登陆-回调
 */
public class WXEntryActivity extends Activity {
}
