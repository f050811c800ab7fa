/*
 * Starts the local API server, launches the main activity under Robolectric and checks what the
 * home, ask and my tabs show. Every check polls through LocalServer.waitUntil, because the screens
 * fill from network answers that arrive after setup returns. The server is stopped in finally, so
 * a failed assertion still frees it for the next test.
 */
package com.selvatro.sample;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: the launcher shows the home tab from the local server, then the ask and my tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsHomeThenAskAndMyTabs() throws Exception {
        ApiServer server = LocalServer.start();
        try {
            // setup() runs create, start and resume, so the home tab has already sent its requests
            // when this returns; the texts come later.
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the home sections answer in any order: wait for the recommendations, the video and the free class
            waitForText(main, "暑期学习计划怎么定", "有理数的加法", "初中数学免费公开课");
            // The banner's pager is the first child of the banner view, and its page count comes
            // from the server's banner data.
            ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
            assertEquals(2, banner.getAdapter().getCount());

            main.findViewById(R.id.tv_tab_ask).performClick();
            waitForText(main, "回答Ta");
            assertTrue(main.findViewById(R.id.tv_tab_ask).isSelected());

            main.findViewById(R.id.tv_tab_my).performClick();
            waitForText(main, "立即登录");
            // The home video text must be gone once the my tab shows.
            assertFalse(LocalServer.texts(main).contains("有理数的加法"));
        } finally {
            server.stop();
        }
    }

    /**
     * Passes only once every given text is shown at the same time; containsAll makes their order
     * irrelevant.
     */
    private static void waitForText(final MainActivity main, final String... texts) throws Exception {
        LocalServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalServer.texts(main).containsAll(Arrays.asList(texts));
            }
        });
    }
}
