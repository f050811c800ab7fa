// Stand-in for the Tencent IM demo's login module (needs the IM SDK's native library and cloud, not served
// here): logs into and out of the in-memory IM stand-in.
package com.tencent.qcloud.presentation.business;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class LoginBusiness {

    private LoginBusiness() {
    }

    /** Succeeds for a non-empty identifier and signature, otherwise answers onError. */
    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }

    /** callBack may be null. */
    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
