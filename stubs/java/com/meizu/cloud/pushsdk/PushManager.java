// Stand-in for Meizu's push SDK (needs Meizu's push service, not here): a registration does nothing here.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
