// Stand-in for the live-streaming SDK's push configuration (the SDK is native and not served here): the fields
// a_2.java and p.java read and write.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    // Audio sample rate in Hz; 0 lets a_2 choose 48000.
    public int mAudioSample;
    // Background (paused) publishing: frames per second, duration in seconds, bit 1 video / bit 2 audio, image.
    public int mPauseFps;
    public int mPauseTime;
    public int mPauseFlag;
    public Bitmap mPauseImg;
    public boolean mEnablePureAudioPush;

    public int mVideoResolution;
    public int mVideoBitrate;
    public boolean mVideoEncoderXMirror;
    public int mBeautyLevel;
    public int mWhiteningLevel;
    public boolean mHardwareAcceleration = true;

    public void setHardwareAcceleration(boolean enable) {
        mHardwareAcceleration = enable;
    }
}
