// Stand-in for the live-streaming SDK's logger (native, not served here): writes to android.util.Log.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {

    private TXLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
