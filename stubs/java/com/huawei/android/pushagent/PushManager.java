// Stand-in for Huawei's push SDK (needs Huawei's push service, not here): records the token request only.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static volatile int tokenRequests;

    private PushManager() {
    }

    public static synchronized void requestToken(Context context) {
        tokenRequests++;
    }
}
