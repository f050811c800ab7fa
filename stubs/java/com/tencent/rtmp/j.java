// Stand-in for the live-streaming SDK's publisher (native, not served here): the fields and methods p.java uses,
// the capture paths it switches, and the event entry that hands each event to p on the handler i. Its actions
// (push start and stop, camera stop and start, disconnect) are recorded in order in `actions`.
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.video.ai;

import java.util.ArrayList;
import java.util.List;

final class j {
    final List<String> actions = new ArrayList<>();
    // Handler the events run on, and the listener they are forwarded to.
    final Handler i = new Handler(Looper.getMainLooper());
    ITXLivePushListener h;
    // Pushing, and the configuration pushed with.
    boolean o;
    TXLivePushConfig e_3;
    // Capture paths: screen recording, camera with beauty surface, frames given by the app.
    ScreenCapture d;
    BeautySurface l;
    RawFramePublisher t;
    // The preview view holding the beauty surface.
    PreviewView j = new PreviewView();
    // Encoder mirror: -1 unset, 1 mirrored, 0 not.
    int m = -1;
    // Format of the frames given by the app; 3 is a texture, the others are frames in memory.
    int s;

    /** The event entry: every publisher event reaches p on the handler. */
    void postEvent(int event, Bundle extras) {
        i.post(new p(this, event, extras));
    }

    /** Starts (or restarts) the push with config. */
    void a(TXLivePushConfig config) {
        e_3 = config;
        o = true;
        actions.add("start");
    }

    void n() {
        actions.add("stopCamera");
    }

    void k() {
        o = false;
        actions.add("stop");
    }

    /** Encoder parameters from the current configuration. */
    static ai.b access$3300(j publisher, boolean customFrames, boolean framesInMemory) {
        ai.b params = new ai.b();
        params.resolution = publisher.e_3.mVideoResolution;
        params.bitrate = publisher.e_3.mVideoBitrate;
        params.D = publisher.e_3.mHardwareAcceleration;
        return params;
    }

    static void access$5000(j publisher) {
        publisher.actions.add("disconnected");
    }

    /** A capture path: its encoder parameters, bitrate and whether it encodes in hardware. */
    static class Path {
        ai.b params;
        int bitrate;
        boolean hardware = true;

        void apply(ai.b p) {
            params = p;
            bitrate = p.bitrate;
            hardware = p.D;
        }
    }

    static final class ScreenCapture extends Path {
        boolean b() {
            return hardware;
        }

        void a(ai.b p) {
            apply(p);
        }

        void a(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    static final class BeautySurface extends Path {
        boolean m() {
            return hardware;
        }

        void b(ai.b p) {
            apply(p);
        }

        // Beauty and whitening levels: nothing is drawn here.
        void b(int level) {
        }

        void c(int level) {
        }

        void d(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    static final class RawFramePublisher extends Path {
        boolean c() {
            return hardware;
        }

        void a(ai.b p) {
            apply(p);
        }

        void a(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    static final class PreviewView {
        BeautySurface surface = new BeautySurface();

        BeautySurface getBeautySurfaceView() {
            return surface;
        }

        void setUseBeautyView(boolean use) {
        }
    }
}
