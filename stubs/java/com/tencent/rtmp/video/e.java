// Stand-in for the live-streaming SDK's camera statistics (native, not served here): p.java resets them after a
// resolution switch of the camera path; there are no statistics here, so the resets do nothing.
package com.tencent.rtmp.video;

public final class e {

    private e() {
    }

    public static void h() {
    }

    public static void i() {
    }
}
