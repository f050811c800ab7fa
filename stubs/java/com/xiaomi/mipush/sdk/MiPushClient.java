// Stand-in for Xiaomi's push SDK (needs Xiaomi's push service, not here): records the app id registered only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static volatile String registeredAppId;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }
}
