// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): the login state of the
// process. Login succeeds for a non-empty identifier and signature.
package com.tencent.imsdk;

import android.text.TextUtils;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** 0: the production environment, the only one there is here. */
    public int getEnv() {
        return 0;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            callBack.onError(ERR_INVALID_PARAMETERS, "identifier and userSig are required");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        TIMFriendshipManager.getInstance().profile(identifier);
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        synchronized (this) {
            loginUser = null;
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** The logged-in identifier, or null. */
    public synchronized String getLoginUser() {
        return loginUser;
    }
}
