// Stand-in for the live-streaming SDK's camera statistics (native, not served here): p.java resets them after a
// resolution switch of the camera path; the resets are counted.
package com.tencent.rtmp.video;

public final class e {
    public static volatile int resets;

    private e() {
    }

    public static void h() {
        resets++;
    }

    public static void i() {
        resets++;
    }
}
