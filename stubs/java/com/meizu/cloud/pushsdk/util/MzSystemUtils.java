// Stand-in for Meizu's push SDK (needs Meizu's push service, not here): tells a Meizu phone by its maker.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {

    private MzSystemUtils() {
    }

    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
