// Stand-in for Huawei's push SDK (needs Huawei's push service, not here): a token request does nothing here.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    private PushManager() {
    }

    public static void requestToken(Context context) {
    }
}
