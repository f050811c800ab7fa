// Stand-in for Huawei's push SDK (needs Huawei's push service, not here): records that a token was requested, nothing more.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static volatile boolean tokenRequested;

    private PushManager() {
    }

    public static void requestToken(Context context) {
        tokenRequested = true;
    }
}
