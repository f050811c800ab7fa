/*
 * Drives the launcher's home tab end to end against the local API server. launch() builds
 * MainActivity and waits until the banner, video, free-class and recommendation sections have all
 * arrived and the spinner has stopped; every test here starts from that state, and
 * VideoDetailJobsTest reuses it. Clicks on banners, the free-class notice and recommendation rows
 * are followed by reading the intent they started and, where needed, building the target activity
 * from it. pull() fakes a finger drag and fires the refresh listener, so two tests can watch the
 * sections reload. The last test points the API base property at a throwaway server and puts it
 * back afterwards.
 */
package com.selvatro.sample.ui.home.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs, from the launcher against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends LocalServer {

    /** The launcher with the home tab's four sections loaded. */
    static MainActivity launch() throws Exception {
        // setup() takes the activity through create, start and resume, so its requests are already
        // under way when the wait begins.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = bannerPager(main);
                // All five conditions must hold in the same check: two banner pages, both section
                // containers visible, exactly three recommendations and no refresh running, so a
                // test never starts while a load is still landing.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                        && main.findViewById(R.id.ll_video).getVisibility() == View.VISIBLE
                        && main.findViewById(R.id.ll_mfgkk).getVisibility() == View.VISIBLE
                        && recommends(main).size() == 3
                        && !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_widget)).isRefreshing();
            }
        });
        return main;
    }

    /** The banner stand-in's pager of pages. */
    private static ViewPager bannerPager(MainActivity main) {
        // The banner's first child is cast to ViewPager; this throws ClassCastException if the
        // banner lays out anything else first.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
    }

    /**
     * Returns the list behind the recommendation RecyclerView as data() gives it; callers use its
     * size and, in the refresh test, its identity.
     */
    private static List<?> recommends(MainActivity main) {
        return data((RecyclerView) main.findViewById(R.id.rv_list_tuijian));
    }

    /**
     * Pulls the home list down by a finger's drag, as a person refreshes it: the spinner shows, and
     * the layout's listener is told as at the end of the spinner's view animation (which
     * Robolectric does not draw).
     */
    private static void pull(SwipeRefreshLayout swipe) {
        // Every event shares downTime t, with event times stepping forward, so the gesture reads
        // as one continuous drag.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Fifteen moves at y = 60, 120, ... 900, each at time t+y; with the down at y=20 that
        // makes an 880px pull.
        for (int y = 60; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // Fails here, before the listener is called by hand, if the drag did not start a refresh.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void bannerShowsServerBannersAndOpensTheirWebPages() throws Exception {
        MainActivity main = launch();
        ViewPager pager = bannerPager(main);
        // Page 0 is a link banner and page 1 carries inline content, so the two clicks start the
        // web screen with different webFrom modes.
        pager.getChildAt(0).performClick();
        Intent link = next(main, BaseWebViewActivity.class);
        assertEquals("url", link.getStringExtra("webFrom"));
        assertEquals("春季公开课报名", link.getStringExtra("webTitle"));
        assertEquals(server.baseUrl() + "files/activity.html", link.getStringExtra("webPath"));
        pager.getChildAt(1).performClick();
        Intent rich = next(main, BaseWebViewActivity.class);
        assertEquals("data", rich.getStringExtra("webFrom"));
        // In the data mode webPath holds the page content itself, so the check looks for a phrase
        // inside it rather than a URL.
        assertTrue(rich.getStringExtra("webPath").contains("每天复习二十分钟"));

        // Building the web screen from the captured intent shows what it does with those extras:
        // the title goes to the toolbar and the URL into the WebView.
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, link).setup().get();
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        WebView view = web.findViewById(R.id.web_base);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("春季公开课报名", toolbar.getTitle().toString());
        assertEquals(server.baseUrl() + "files/activity.html", shadow.getLastLoadedUrl());
        // While the page loads the bar and the percentage show; when it has loaded the title returns.
        shadow.getWebViewClient().onPageStarted(view, shadow.getLastLoadedUrl(), null);
        // At progress 40 the toolbar title becomes the loading text with the percentage appended.
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, web.findViewById(R.id.pb_web_base).getVisibility());
        assertEquals("加载中...40%", toolbar.getTitle().toString());
        // onPageFinished hides the bar and puts the intent's title back in the toolbar.
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.pb_web_base).getVisibility());
        assertEquals("春季公开课报名", toolbar.getTitle().toString());
        // An http(s) link stays in the view.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "files/recommend.html"));
    }

    @Test
    public void freeClassNoticeOpensGkkWithItsHeader() throws Exception {
        MainActivity main = launch();
        // The home screen already shows the free class's title before anything is opened.
        assertEquals("初中数学免费公开课", text(main, R.id.tv_item_4_title));
        main.findViewById(R.id.riv_item_4).performClick();
        // next() returns the intent the click started, and GKKActivity is built from it to check
        // that it repeats the same header fields.
        GKKActivity gkk = Robolectric.buildActivity(GKKActivity.class, next(main, GKKActivity.class)).setup().get();
        assertEquals(View.VISIBLE, gkk.findViewById(R.id.ll_mfgkk).getVisibility());
        assertEquals("初中数学免费公开课", text(gkk, R.id.tv_item_4_title));
        assertEquals("地点：第一中学报告厅", text(gkk, R.id.tv_item_4_address));
        assertEquals("时间：2024-04-20 14:00", text(gkk, R.id.tv_item_4_time));
        // The class description is loaded as data, not by URL, so getLastLoadData is read instead
        // of the last URL.
        assertTrue(shadowOf((WebView) gkk.findViewById(R.id.web_base)).getLastLoadData().data.contains("一元二次方程的解法"));
    }

    @Test
    public void recommendedItemOpensItsWebPage() throws Exception {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.rv_list_tuijian);
        // Row 0 is clicked on its title view and row 1 on its whole item view, so both click
        // targets are covered.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title).performClick();
        Intent link = next(main, BaseWebViewActivity.class);
        assertEquals("url", link.getStringExtra("webFrom"));
        assertEquals(server.baseUrl() + "files/recommend.html", link.getStringExtra("webPath"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                next(main, BaseWebViewActivity.class)).setup().get();
        assertEquals("错题本的正确用法", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        // Row 1 opens a data page: its title goes to the toolbar and its body is loaded inline.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_base)).getLastLoadData().data.contains("按知识点分类"));
    }

    @Test
    public void pullToRefreshReloadsTheSections() throws Exception {
        final MainActivity main = launch();
        // The list object is kept for a reference comparison: the reload again yields three items,
        // so size alone cannot show that it arrived, but a new list instance can.
        final List<?> before = recommends(main);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_widget);
        pull(swipe);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds once data() returns a different list object from the one taken before the
                // pull.
                return recommends(main) != before;
            }
        });
        assertEquals(3, recommends(main).size());
        // The spinner must be off again once the reload has landed.
        assertFalse(swipe.isRefreshing());
    }

    /** Sections hide when a reload brings no data (free class, video) or an error (recommendations). */
    @Test
    public void sectionsHideWhenReloadBringsNoData() throws Exception {
        final MainActivity main = launch();
        // Port 0 lets the system pick a free port, read back below through getAddress().
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Three bodies chosen by path suffix: the video call gets errorCode 1 with an
                // empty listA, the recommend call gets errorCode 0 with a message and no data, and
                // every other path gets errorCode 1 with an empty data array.
                String body = path.endsWith("getHomeVideo") ? "{\"errorCode\":1,\"msg\":\"\",\"data\":{\"listA\":[]}}"
                        : path.endsWith("getRecommend") ? "{\"errorCode\":0,\"msg\":\"失败\"}"
                        : "{\"errorCode\":1,\"msg\":\"\",\"data\":[]}";
                // The length sent is the UTF-8 byte count, not the string length; the
                // two-character message alone is six bytes.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                // close() ends the exchange, so the client's read of the body completes.
                exchange.close();
            }
        });
        empty.start();
        // The current API base is saved so that finally can put it back, letting later tests reach
        // the shared server again.
        String base = System.getProperty("sample.api.base");
        // Points sample.api.base at the throwaway server, keeping the same /school/api/ path
        // layout.
        System.setProperty("sample.api.base", "http://127.0.0.1:" + empty.getAddress().getPort() + "/school/api/");
        try {
            pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_widget));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The recommendation section is judged by tv_show_tuijian and the other two by
                    // their containers; all three must be GONE in the same check.
                    return main.findViewById(R.id.tv_show_tuijian).getVisibility() == View.GONE
                            && main.findViewById(R.id.ll_video).getVisibility() == View.GONE
                            && main.findViewById(R.id.ll_mfgkk).getVisibility() == View.GONE;
                }
            });
        } finally {
            System.setProperty("sample.api.base", base);
            // stop(0) shuts the server down without waiting for open exchanges.
            empty.stop(0);
        }
    }
}
