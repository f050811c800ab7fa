// Stand-in for Xiaomi's push SDK (needs Xiaomi's push service, not here): records the registration only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static volatile String registeredAppId;
    public static volatile String registeredAppKey;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
        registeredAppKey = appKey;
    }
}
