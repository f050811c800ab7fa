// Stand-in for the live-streaming SDK's native RTMP interface (not served here): holds the encoder's video size
// and records the PCM it is sent.
package com.tencent.rtmp;

import java.util.ArrayList;
import java.util.List;

public class TXRtmpApi {
    private static int[] videoSize;
    private static final List<byte[]> sentPcm = new ArrayList<>();

    private TXRtmpApi() {
    }

    /** The encoder's {width, height}, or null before a size is set. */
    public static synchronized int[] getVideoSize() {
        return videoSize == null ? null : videoSize.clone();
    }

    /** Sets the encoder's size; 0 or less clears it. */
    public static synchronized void setVideoSize(int width, int height) {
        videoSize = width > 0 && height > 0 ? new int[]{width, height} : null;
    }

    public static synchronized void sendAudioWithPCM(byte[] pcm, boolean isSilent, boolean isBackground) {
        sentPcm.add(pcm.clone());
    }

    /** Every PCM buffer sent so far, oldest first. */
    public static synchronized List<byte[]> getSentPcm() {
        return new ArrayList<>(sentPcm);
    }
}
