/*
 * Robolectric tests of a_2 that use native graphics, so Bitmap pixels and Canvas drawing are real.
 * setUp sets a 64x36 video size, registers a callback that records each frame's size and its first
 * and last pixel in frames, and passes the config, and tearDown calls publisher.a(). Each test
 * calls publisher.a with a Runnable or null, advances time through step(), and asserts on the
 * recorded frames and on the PCM buffers that TXRtmpApi.getSentPcm() returns. The callback adds to
 * frames under its lock.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPublishTest {
    // {width, height, first pixel, last pixel}; pixels as 0xRRGGBB, or 0xBBGGRR where the bitmap stores BGRA
    private final List<int[]> frames = new ArrayList<>();
    private a_2 publisher;
    private TXLivePushConfig config;

    @Before
    public void setUp() {
        TXRtmpApi.setVideoSize(64, 36);
        config = new TXLivePushConfig();
        config.mPauseFlag = 3;
        config.mPauseFps = 10;
        // A 1 s mPauseTime matches the deadline tests, which expect the Runnable to run no sooner
        // than 1000 ms.
        config.mPauseTime = 1;
        publisher = new a_2(RuntimeEnvironment.getApplication());
        publisher.a(new a_2.a_3() {
            @Override
            public void a(byte[] data, int width, int height) {
                synchronized (frames) {
                    // The last pixel starts 4 bytes before the end, so data is read as 4 bytes per
                    // pixel.
                    frames.add(new int[]{width, height, rgb(data, 0), rgb(data, data.length - 4)});
                }
            }
        });
        publisher.a(config);
    }

    @After
    public void tearDown() {
        publisher.a();
    }

    @Test
    public void sendsFramesAndSilenceUntilTheDeadlineThenRunsTheFinishTask() throws Exception {
        config.mPauseImg = solid(64, 36, Color.GREEN);
        // Taken as a baseline because the list is static, so only the growth is checked.
        int pcmBefore = TXRtmpApi.getSentPcm().size();
        final AtomicInteger finished = new AtomicInteger();
        publisher.a(new Runnable() {
            @Override
            public void run() {
                finished.incrementAndGet();
            }
        });
        // At most 300 steps of about 10 ms each, roughly 3 s, stopping as soon as the Runnable has
        // run.
        for (int i = 0; i < 300 && finished.get() == 0; i++) {
            step();
        }
        assertEquals(1, finished.get());
        int[] frame = lastFrame();
        assertEquals(64, frame[0]);
        assertEquals(36, frame[1]);
        assertEquals(Color.GREEN & 0xffffff, frame[2]);
        List<byte[]> pcm = TXRtmpApi.getSentPcm();
        // At the 48000 Hz rate that the silence test shows for a zero mAudioSample, a 1024-sample
        // buffer lasts about 21 ms, so about 47 buffers fit in 1 s and 30 leaves a margin. 2048
        // bytes are 1024 samples of 2 bytes, and a 0 byte stands for silence.
        assertTrue(pcm.size() - pcmBefore >= 30);
        assertEquals(2048, pcm.get(pcm.size() - 1).length);
        assertEquals(0, pcm.get(pcm.size() - 1)[100]);
    }

    @Test
    public void landscapePauseImageKeepsItsAspectScaledByWidthAndCenterCropped() throws Exception {
        // 40x30 (4:3): red top rows, green middle, blue bottom rows; scaled to 64x48, cropped to the middle 64x36.
        Bitmap img = solid(40, 30, Color.GREEN);
        Canvas canvas = new Canvas(img);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 40, 3, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 27, 40, 30, paint);
        config.mPauseImg = img;
        // The cast picks the Runnable overload for a null argument.
        publisher.a((Runnable) null);
        int[] frame = awaitFrame();
        assertEquals(64, frame[0]);
        assertEquals(36, frame[1]);
        assertEquals(Color.GREEN & 0xffffff, frame[2]);
        // Green at both ends shows that the bands were cropped off: scaled by 1.6, each 3-row band
        // becomes 4.8 rows, and the crop removes 6 rows at the top and 6 at the bottom.
        assertEquals(Color.GREEN & 0xffffff, frame[3]);
    }

    @Test
    public void audioOnlyRunsTheFinishTaskOnceAtTheDeadline() throws Exception {
        config.mPauseFlag = 2;
        final long start = System.currentTimeMillis();
        final AtomicInteger finished = new AtomicInteger();
        final long[] ranAt = new long[1];
        publisher.a(new Runnable() {
            @Override
            public void run() {
                ranAt[0] = System.currentTimeMillis();
                finished.incrementAndGet();
            }
        });
        for (int i = 0; i < 300 && finished.get() == 0; i++) {
            step();
        }
        // Ten more steps after the Runnable has run, to check that it does not run again.
        for (int i = 0; i < 10; i++) {
            step();
        }
        assertEquals(1, finished.get());
        assertTrue(ranAt[0] - start >= 1000);
    }

    @Test
    public void withoutAnImageTheFrameIsBlackAtTheVideoSize() throws Exception {
        // Replaces setUp's 64x36 before starting, and with no mPauseImg the first and last pixels
        // are expected to be 0.
        TXRtmpApi.setVideoSize(48, 24);
        publisher.a((Runnable) null);
        int[] frame = awaitFrame();
        assertEquals(48, frame[0]);
        assertEquals(24, frame[1]);
        assertEquals(0, frame[2]);
        assertEquals(0, frame[3]);
    }

    @Test
    public void pauseFpsIsClampedToFiveAndTwenty() throws Exception {
        config.mPauseFlag = 1;
        config.mPauseTime = 60;
        config.mPauseFps = 100;
        // With mPauseFlag 1 and a 60 s deadline, frames keep coming over the whole count; 100
        // steps of about 10 ms make one second, so the counts equal the expected rates of 20 and 5
        // fps for requests of 100 and 2.
        assertEquals(20, framesInOneSecond());
        // Called between the two counts because, as aSecondStartIsIgnored shows, a start while one
        // is running is not taken.
        publisher.a();
        config.mPauseFps = 2;
        assertEquals(5, framesInOneSecond());
    }

    @Test
    public void silenceIsSentOncePerAudioInterval() throws Exception {
        config.mPauseFlag = 2;
        config.mAudioSample = 0;
        publisher.a(config);
        // The test asserts that an mAudioSample of 0 becomes 48000.
        assertEquals(48000, config.mAudioSample);
        config.mAudioSample = 8000; // 1024 samples = 128 ms
        publisher.a(config);
        int before = TXRtmpApi.getSentPcm().size();
        long start = System.currentTimeMillis();
        publisher.a((Runnable) null);
        for (int i = 0; i < 60; i++) {
            step();
        }
        publisher.a();
        long intervals = (System.currentTimeMillis() - start) / 128;
        int sent = TXRtmpApi.getSentPcm().size() - before;
        // Real elapsed time divided by the 128 ms interval gives the expected count, and one fewer
        // is allowed for an interval still running at the stop; for example, 700 ms gives 5
        // intervals, so 4 or 5 buffers pass.
        assertTrue(sent + " in " + intervals, sent <= intervals && sent >= intervals - 1);
    }

    @Test
    public void aSecondStartIsIgnored() throws Exception {
        config.mPauseImg = solid(64, 36, Color.GREEN);
        publisher.a((Runnable) null);
        config.mPauseImg = solid(64, 36, Color.MAGENTA);
        publisher.a((Runnable) null);
        // The first frame is still green, so the magenta image set before the second call was not
        // used.
        assertEquals(Color.GREEN & 0xffffff, awaitFrame()[2]);
    }

    @Test
    public void stopEndsSendingAndDropsTheImage() throws Exception {
        config.mPauseImg = solid(64, 36, Color.MAGENTA);
        publisher.a((Runnable) null);
        awaitFrame();
        publisher.a();
        // The PCM count and the cleared frames are taken after publisher.a(), so nothing may be
        // added during the 20 steps.
        int pcm = TXRtmpApi.getSentPcm().size();
        synchronized (frames) {
            frames.clear();
        }
        for (int i = 0; i < 20; i++) {
            step();
        }
        assertEquals(0, frames.size());
        assertEquals(pcm, TXRtmpApi.getSentPcm().size());

        config.mPauseImg = null;
        publisher.a((Runnable) null);
        // frames was cleared, so this is the first frame after the restart, and a black pixel
        // shows the earlier magenta image is not reused.
        assertEquals(0, awaitFrame()[2]);
    }

    /**
     * Starts, discards what was recorded so far, then counts frames over 100 steps; the caller
     * must call publisher.a() before counting again.
     */
    private int framesInOneSecond() throws InterruptedException {
        publisher.a((Runnable) null);
        synchronized (frames) {
            frames.clear();
        }
        for (int i = 0; i < 100; i++) {
            step();
        }
        synchronized (frames) {
            return frames.size();
        }
    }

    /**
     * Returns the earliest recorded frame, stepping up to 100 times (about 1 s) before failing.
     */
    private int[] awaitFrame() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (frames) {
                if (!frames.isEmpty()) {
                    return frames.get(0);
                }
            }
            step();
        }
        throw new AssertionError("no frame");
    }

    /** 10 ms on the clock the handler runs on (waiting until the publish thread has caught up) and in real time. */
    private void step() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // The publish thread is found by its name among all live threads, and idle runs what is
        // due on its looper at the advanced clock.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "TXBackgroundPublish".equals(t.getName()) && t.isAlive()) {
                try {
                    shadowOf(((HandlerThread) t).getLooper()).idle();
                } catch (IllegalStateException quitting) {
                    // stopped meanwhile
                }
            }
        }
        Thread.sleep(10);
    }

    private int[] lastFrame() {
        synchronized (frames) {
            return frames.get(frames.size() - 1);
        }
    }

    private static int rgb(byte[] rgba, int offset) {
        // Only three bytes are read; for the green checks the byte order does not matter, since
        // green stays in the middle byte either way.
        return (rgba[offset] & 0xff) << 16 | (rgba[offset + 1] & 0xff) << 8 | (rgba[offset + 2] & 0xff);
    }

    private static Bitmap solid(int w, int h, int color) {
        // ARGB_8888 keeps the colour exactly, so Color.GREEN & 0xffffff is the value that rgb
        // reads back.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }
}
