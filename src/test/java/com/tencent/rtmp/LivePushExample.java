/*
 * Runs as one test that only prints and asserts nothing. First, a_2 runs with a 640x360 video
 * size, a gray 720x1280 pause image, 10 fps and a 1 s deadline, counting callback frames and
 * printing the first three. Then j gets event 1005 with 1200 and 2 in EVT_PARAM1 and EVT_PARAM2,
 * and the values printed before and after show what the config and d's params hold.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the live-push pieces (the README gives the command). Prints what a_2 sends while the
 * push is paused, and how p applies a resolution change sent through the publisher j.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePushExample {

    @Test
    public void run() throws Exception {
        backgroundPublish();
        resolutionChange();
    }

    private void backgroundPublish() throws Exception {
        // The height comes from 1280 × 640/720 = 1137.8, printed as 1138, and cropping to 360 rows
        // keeps the middle.
        System.out.println("== a_2: background publish, 1 s, pause image 720x1280 scaled to 640x1138 and cropped to the video size 640x360");
        TXRtmpApi.setVideoSize(640, 360);
        TXLivePushConfig config = new TXLivePushConfig();
        config.mPauseFlag = 3;
        config.mPauseFps = 10;
        config.mPauseTime = 1;
        config.mPauseImg = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        config.mPauseImg.eraseColor(Color.GRAY);

        final AtomicInteger frames = new AtomicInteger();
        final AtomicBoolean finished = new AtomicBoolean();
        // A baseline, because the sent list is static, so the printed count covers only this run.
        final int pcmBefore = TXRtmpApi.getSentPcm().size();
        final long start = System.currentTimeMillis();
        a_2 publish = new a_2(RuntimeEnvironment.getApplication());
        publish.a(new a_2.a_3() {
            @Override
            public void a(byte[] data, int width, int height) {
                int n = frames.incrementAndGet();
                if (n <= 3) {
                    System.out.println("frame " + n + ": " + width + "x" + height + ", " + data.length + " bytes");
                }
            }
        });
        publish.a(config);
        System.out.println("audio sample rate " + config.mAudioSample + " Hz");
        publish.a(new Runnable() {
            @Override
            public void run() {
                System.out.println("finish task after " + (System.currentTimeMillis() - start) + " ms: " + frames.get()
                        + " frames, " + (TXRtmpApi.getSentPcm().size() - pcmBefore) + " silent PCM buffers of "
                        + TXRtmpApi.getSentPcm().get(0).length + " bytes sent to TXRtmpApi");
                finished.set(true);
            }
        });
        // Shadow and real time move together in 10 ms steps, giving up after 5 s of real time if
        // the Runnable never runs; unlike BackgroundPublishTest.step, no looper is idled here.
        while (!finished.get() && System.currentTimeMillis() - start < 5000) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        publish.a();
    }

    private void resolutionChange() {
        System.out.println("== p: resolution change event 1005 sent through the publisher j");
        j publisher = new j();
        publisher.h = new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                System.out.println("listener got event " + event + " " + param);
            }
        };
        TXLivePushConfig config = new TXLivePushConfig();
        publisher.a(config);
        // Assigned after publisher.a(config), in the same order that PublisherEventTest uses.
        publisher.d = new j.ScreenCapture();
        System.out.println("config before: resolution " + config.mVideoResolution + ", bitrate " + config.mVideoBitrate);
        Bundle extras = new Bundle();
        extras.putInt("EVT_PARAM1", 1200);
        extras.putInt("EVT_PARAM2", 2);
        publisher.postEvent(1005, extras);
        // The main looper is idled so that anything postEvent queued there runs before the after
        // values are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("config after: resolution " + config.mVideoResolution + ", bitrate " + config.mVideoBitrate);
        System.out.println("screen capture encoder: resolution " + publisher.d.params.resolution + ", bitrate "
                + publisher.d.params.bitrate + ", hardware " + publisher.d.params.D);
    }
}
