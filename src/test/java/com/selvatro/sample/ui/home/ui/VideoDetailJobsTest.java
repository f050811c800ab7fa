/*
 * Checks the video detail screen as reached from the home tab's featured video and from the course
 * list. detail() builds VideoDetailNewActivity from the intent a click started and waits for a
 * given number of comments; comments() and header() turn the screen into strings that can be
 * compared. Most tests log in first, because the click leads elsewhere for a visitor and playback
 * depends on membership. Playback is checked through ShadowVideoView states and focus is checked
 * through ShadowAudioManager records.
 */
package com.selvatro.sample.ui.home.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.home.model.PinglunBean;
import com.selvatro.sample.ui.my.PointsVipMsgTest;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.ui.my.ui.VipActivity;
import com.selvatro.sample.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Video detail (VideoDetailNewActivity) from the home video and from the course list. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest extends LocalServer {

    /** Builds the detail screen and waits for its comments. */
    private static VideoDetailNewActivity detail(Intent intent, final int comments) throws Exception {
        // The condition uses ==, so it holds only at exactly the expected count, not at a higher
        // one.
        final VideoDetailNewActivity detail = Robolectric.buildActivity(VideoDetailNewActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(detail).size() == comments;
            }
        });
        return detail;
    }

    private static List<String> comments(VideoDetailNewActivity detail) {
        List<String> out = new ArrayList<>();
        // Each row is cast to the comment bean, so the adapter must hold only PinglunBean list
        // entries; each one becomes name:content.
        for (Object row : data((RecyclerView) detail.findViewById(R.id.rv_list))) {
            out.add(((PinglunBean.DataBean.ListBean) row).getName() + ":" + ((PinglunBean.DataBean.ListBean) row).getContent());
        }
        return out;
    }

    private static List<String> header(VideoDetailNewActivity detail) {
        List<String> out = new ArrayList<>();
        // Title, teacher, grade and view count, read in that order, which is the order the tests'
        // expected lists use.
        for (int id : new int[]{R.id.tv_title, R.id.tv_teacher, R.id.tv_grade, R.id.tv_num}) {
            out.add(text(detail, id));
        }
        return out;
    }

    /** Logged in as a student: home tab -> the featured video's detail. */
    private static VideoDetailNewActivity openHomeVideo() throws Exception {
        // Logs in first so that the click opens the detail rather than the login screen, which
        // notLoggedInVideoOpensLogin shows is what happens without a user.
        login("13900139003", "study123");
        MainActivity main = HomeJobsTest.launch();
        main.findViewById(R.id.riv_item_2).performClick();
        // The home video's detail carries two comments.
        return detail(next(main, VideoDetailNewActivity.class), 2);
    }

    @Test
    public void homeVideoOpensItsDetailWithComments() throws Exception {
        VideoDetailNewActivity detail = openHomeVideo();
        assertEquals(Arrays.asList("有理数的加法", "讲师：张明", "初一·数学", "100次观看"), header(detail));
        assertEquals(Arrays.asList("陈晓:例题很典型。", "王小明:讲得很清楚，终于懂了。"), comments(detail));
    }

    @Test
    public void playTakesAudioFocusAndStoppingGivesItBack() throws Exception {
        VideoDetailNewActivity detail = openHomeVideo();
        AudioManager audio = (AudioManager) detail.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager audioShadow = shadowOf(audio);
        VideoView video = detail.findViewById(R.id.vv_video);
        // Nothing has asked for audio focus before play is pressed.
        assertNull(audioShadow.getLastAudioFocusRequest());

        // Pressing play sets the video URI, starts playback, hides the cover and requests
        // transient focus on the music stream.
        detail.findViewById(R.id.iv_play).performClick();
        assertEquals(server.baseUrl() + "files/video-1.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audioShadow.getLastAudioFocusRequest().durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, audioShadow.getLastAudioFocusRequest().streamType);

        // A marker listener, so that the app's abandon (with no listener) shows as a change.
        AudioManager.OnAudioFocusChangeListener marker = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        audio.abandonAudioFocus(marker);
        // Runs the main looper's pending tasks, so nothing queued by play lands after the pause
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        // A click on the video view itself pauses playback and brings the play button back.
        detail.findViewById(R.id.vv_video).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_play).getVisibility());
        assertNull(audioShadow.getLastAbandonedAudioFocusListener());
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone's height: the default 470dp leaves the comment list no room
    public void listRowOpensItsVideoDetail() throws Exception {
        login("13900139003", "study123");
        VideoListActivity list = VideoListJobsTest.openVideoList();
        // Page 0 is the all-subjects page; its row 1 opens a detail with ten comments on the first
        // load.
        VideoListJobsTest.pageList(list, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoDetailNewActivity detail = detail(next(list, VideoDetailNewActivity.class), 10);
        assertEquals(Arrays.asList("一元二次方程", "讲师：张明", "初三·数学", "137次观看"), header(detail));
        assertEquals("陈晓:再来一遍", comments(detail).get(0));
        RecyclerView rows = detail.findViewById(R.id.rv_list);
        // Scrolling to the end of the ten loaded comments asks for more, and waitCount then waits
        // for an eleventh row.
        rows.scrollToPosition(10);
        waitCount(rows, 11);
        // Index 10 is the first comment that came with the second load.
        assertEquals("王小明:看了第1遍", comments(detail).get(10));
    }

    @Test
    public void membersVideoPlaysOnlyForAMember() throws Exception {
        login("13900139003", "study123");
        VideoListActivity list = VideoListJobsTest.openVideoList();
        VideoListJobsTest.pageList(list, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        final VideoDetailNewActivity detail = detail(next(list, VideoDetailNewActivity.class), 10);
        VideoView video = detail.findViewById(R.id.vv_video);
        detail.findViewById(R.id.iv_play).performClick();
        // A non-member gets a toast, the video view gets no URI, and VipActivity is started from
        // the detail screen.
        assertEquals("您还不是会员哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(video).getVideoURIString());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, next(detail, VipActivity.class)).setup().get();
        // The VIP screen is ready once its list shows three rows.
        waitCount((RecyclerView) vip.findViewById(R.id.rv_list), 3);
        // PointsVipMsgTest.payPaid is run on the VIP screen, and the wait below ends once
        // AppUtils.isStudentVip is true for the detail's context.
        PointsVipMsgTest.payPaid(vip);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUtils.isStudentVip(detail);
            }
        });
        // The same detail instance, never rebuilt, now plays video-2.
        detail.findViewById(R.id.iv_play).performClick();
        assertEquals(server.baseUrl() + "files/video-2.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void notLoggedInVideoOpensLogin() throws Exception {
        // No login here: both the home video and a course-list row lead to LoginActivity instead
        // of the detail.
        MainActivity main = HomeJobsTest.launch();
        main.findViewById(R.id.riv_item_2).performClick();
        next(main, LoginActivity.class);
        VideoListActivity list = VideoListJobsTest.openVideoList();
        VideoListJobsTest.pageList(list, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        next(list, LoginActivity.class);
    }
}
