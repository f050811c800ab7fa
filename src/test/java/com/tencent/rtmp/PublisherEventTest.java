/*
 * Checks how j handles events posted through postEvent, with the listener in h recording each
 * forwarded event id and adding "listener" to publisher.actions. setUp clears actions after
 * publisher.a(config), so only the entries made during the test remain. send packs the bitrate and
 * resolution into EVT_PARAM1 and EVT_PARAM2 and idles the main looper, so handling has finished
 * before the asserts. The actions list puts the listener's entries in line with the entries the
 * test never adds itself, so tests can check their order.
 */
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublisherEventTest {
    private final List<Integer> forwarded = new ArrayList<>();
    private j publisher;
    private TXLivePushConfig config;

    @Before
    public void setUp() {
        publisher = new j();
        publisher.h = new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                forwarded.add(event);
                publisher.actions.add("listener");
            }
        };
        config = new TXLivePushConfig();
        publisher.a(config);
        publisher.actions.clear();
    }

    @Test
    public void resolutionChangeReachesConfigAndScreenCaptureThenTheListener() {
        publisher.d = new j.ScreenCapture();
        // With hardware set to false, params.D is expected to be false after the change.
        publisher.d.hardware = false;
        send(1005, 1200, 2);
        assertEquals(2, config.mVideoResolution);
        assertEquals(1200, config.mVideoBitrate);
        assertEquals(2, publisher.d.params.resolution);
        assertEquals(1200, publisher.d.params.bitrate);
        assertFalse(publisher.d.params.D);
        assertEquals(Arrays.asList(1005), forwarded);
    }

    @Test
    public void bitrateChangeReachesConfigAndEveryPath() {
        publisher.d = new j.ScreenCapture();
        publisher.l = new j.BeautySurface();
        publisher.t = new j.RawFramePublisher();
        send(1006, 800, 0);
        assertEquals(800, config.mVideoBitrate);
        assertEquals(800, publisher.d.bitrate);
        assertEquals(800, publisher.l.bitrate);
        assertEquals(800, publisher.t.bitrate);
    }

    @Test
    public void hardwareEncoderFailureRestartsInSoftware() {
        send(1103, 0, 0);
        assertFalse(config.mHardwareAcceleration);
        // The asserted order puts "start" ahead of the listener's entry.
        assertEquals(Arrays.asList("start", "listener"), publisher.actions);
    }

    @Test
    public void hardwareEncoderWarningTurnsOffTheActivePathFirst() {
        publisher.l = new j.BeautySurface();
        // The first 1106 is expected to clear only l.hardware and leave mHardwareAcceleration on;
        // the second one clears the config and adds "start", so two warnings are needed before the
        // config changes.
        send(1106, 0, 0);
        assertFalse(publisher.l.hardware);
        assertTrue(config.mHardwareAcceleration);

        send(1106, 0, 0);
        assertFalse(config.mHardwareAcceleration);
        assertEquals(Arrays.asList("listener", "start", "listener"), publisher.actions);
    }

    @Test
    public void everyEventIsForwardedButAnInvalidResolution() {
        send(2003, 0, 0);
        send(-1307, 0, 0);
        publisher.o = false;
        send(1005, 500, 1);
        send(1006, 500, 1);
        publisher.o = true;
        send(1005, 500, -1);
        // With o false, 1005 and 1006 still reach the listener but mVideoBitrate stays 0; with o
        // true, a resolution of -1 is the one event not forwarded. For -1307, "disconnected" is
        // expected ahead of its listener entry.
        assertEquals(Arrays.asList(2003, -1307, 1005, 1006), forwarded);
        assertEquals(0, config.mVideoBitrate);
        assertEquals(Arrays.asList("listener", "disconnected", "listener", "listener", "listener"), publisher.actions);
    }

    private void send(int event, int bitrate, int resolution) {
        Bundle extras = new Bundle();
        extras.putInt("EVT_PARAM1", bitrate);
        extras.putInt("EVT_PARAM2", resolution);
        publisher.postEvent(event, extras);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
