// Stand-in for the live-streaming SDK's video encoder (native, not served here): its parameter holder b.
package com.tencent.rtmp.video;

public final class ai {

    private ai() {
    }

    public static final class b {
        public int resolution;
        public int bitrate;
        // Encode in hardware.
        public boolean D;
    }
}
