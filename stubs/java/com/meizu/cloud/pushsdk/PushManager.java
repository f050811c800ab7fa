// Stand-in for Meizu's push SDK (needs Meizu's push service, not here): records the app id registered, nothing more.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static volatile String registeredAppId;

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }
}
