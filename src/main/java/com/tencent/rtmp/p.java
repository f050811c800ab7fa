/*
 * Handles one publisher event on whatever thread runs it. The event ID and Bundle, captured
 * together with publisher c, are matched against fixed codes that change bitrate, resolution or
 * hardware acceleration on c. The same ID and Bundle then go to c.h.onPushEvent when c.h is set.
 * Events 1005 and 1006 are acted on only while c.o is true.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.video.ai;

final class p implements Runnable {
    // 推流器
    final j c;
    // 事件 ID
    final int a;
    // 事件参数
    final Bundle b;

    p(j publisher, int event, Bundle extras) {
        this.c = publisher;
        this.a = event;
        this.b = extras;
    }

    @Override
    public final void run() {
        // Reads the bitrate from EVT_PARAM1 (0 if missing) and the resolution from EVT_PARAM2 (-1
        // if missing). Stores both in c.e_3, then reconfigures only the first of c.d, c.l or c.t
        // that is set.
        if (a == 1005 && c.o) {//分辨率切换事件
            int bitRate = b.getInt("EVT_PARAM1", 0);
            int curResolution = b.getInt("EVT_PARAM2", -1);
            if (curResolution < 0) {
                // Returning here also skips the forwarding at the end, so an event with a negative
                // resolution never reaches c.h.
                return;
            }
            if (null != c.e_3) {
                c.e_3.mVideoResolution = curResolution;
            }
            if (null != c.e_3) {
                c.e_3.mVideoBitrate = bitRate;

            }
            if (null != c.d) {
                ai.b publishParams = j.access$3300(c, false, false);
                publishParams.D = c.d.b();
                c.d.a(publishParams);
                TXLog.w("TXLivePublisher", "switch mScreenCapture resolution to " + curResolution + ",bitrate to " + bitRate);
            } else if (null != c.l && null != c.e_3) {
                c.n();
                if (c.l == null) {
                    // create surface view
                    c.l = c.j.getBeautySurfaceView();
                }
                c.j.setUseBeautyView(true);

                if (c.m != -1) {
                    c.e_3.mVideoEncoderXMirror = c.m == 1;
                }
                c.i.post(new q(this));

                c.l.b(c.e_3.mBeautyLevel);
                c.l.c(c.e_3.mWhiteningLevel);
                com.tencent.rtmp.video.e.h();
                com.tencent.rtmp.video.e.i();

                TXLog.w("TXLivePublisher", "switch mBeautySurface resolution to " + curResolution + ",bitrate to " + bitRate);
            } else if (null != c.t) {
                ai.b publishParams = j.access$3300(c, true, c.s != 3);
                publishParams.D = c.t.c();
                c.t.a(publishParams);
                TXLog.w("TXLivePublisher", "switch mRawBufferPublisher resolution to " + curResolution + ",bitrate to " + bitRate);
            }
        } else if (a == 1006 && c.o) {
            // Unlike 1005, the new bitrate goes to each of c.d, c.l and c.t that is set, not just
            // the first.
            int bitRate = b.getInt("EVT_PARAM1", 0);
            if (null != c.e_3) {
                c.e_3.mVideoBitrate = bitRate;
            }
            if (null != c.d) {//屏幕内录
                c.d.a(bitRate);
                TXLog.w("TXLivePublisher", "change mScreenCapture bitrate to " + bitRate);
            }
            if (null != c.l) {//美颜
                c.l.d(bitRate);
                TXLog.w("TXLivePublisher", "change mBeautySurface bitrate to " + bitRate);
            }
            if (null != c.t) {//第三方输入
                c.t.a(bitRate);
                TXLog.w("TXLivePublisher", "change mRawBufferPublisher bitrate to " + bitRate);
            }
        } else if (-1310 == a) {
            c.k();
        } else if (1103 == a) {
            // Turns hardware acceleration off in c.e_3 and applies the whole config again through
            // c.a.
            c.e_3.setHardwareAcceleration(false);//关闭硬件加速重试
            c.a(c.e_3);
        } else if (1106 == a) {
            // The first of c.l, c.d or c.t whose check returns true gets parameters with D set to
            // false. Only when none of them does is hardware acceleration turned off, as for 1103.
            if (c.l != null && c.l.m()) {//美颜逻辑
                ai.b publishParams = j.access$3300(c, false, false);
                publishParams.D = false;
                c.l.b(publishParams);
            } else if (c.d != null && c.d.b()) {
                ai.b publishParams = j.access$3300(c, false, false);
                publishParams.D = false;
                c.d.a(publishParams);
            } else if (c.t != null && c.t.c()) {
                ai.b publishParams = j.access$3300(c, false, false);
                publishParams.D = false;
                c.t.a(publishParams);
            } else {
                c.e_3.setHardwareAcceleration(false);//关闭硬件加速重试
                c.a(c.e_3);
            }
        }

        // Every event that gets this far is forwarded, including the codes handled above. For
        // -1307, j.access$5000 runs before c.h sees the event.
        if (c.h != null) {
            if (a == -1307) {
                j.access$5000(c);
            }
            c.h.onPushEvent(a, b);
        }
    }
}
