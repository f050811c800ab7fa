/*
 * Exercises the course video screen. openVideoList() reaches it from the home tab and waits for
 * seven subject tabs and ten rows on the first page. Pages are ViewPager fragments looked up by
 * their FragmentPagerAdapter tag, and rows() reads a page's adapter data; it returns an empty list
 * while the page or its view does not exist yet, so wait conditions can poll it without a
 * NullPointerException. The tests cover the per-subject tabs, paging on scroll, grade filtering
 * through SelectGradeActivity, pages after recreation, and a server that answers every request
 * with no data.
 */
package com.selvatro.sample.ui.home.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.home.model.VideoListBean;
import com.selvatro.sample.ui.my.ui.SelectGradeActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Course videos (VideoListActivity) from the launcher against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest extends LocalServer {

    /** Home tab -> "精品课程视频" -> the course video screen with its first page loaded. */
    static VideoListActivity openVideoList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first home item starts VideoListActivity, which is then built from that intent.
        main.findViewById(R.id.riv_item_1).performClick();
        final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                next(main, VideoListActivity.class)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seven tabs means the subject list has arrived; ten rows means page 0 has
                // finished its first load.
                return ((RadioGroup) list.findViewById(R.id.rg_tab)).getChildCount() == 7 && rows(list, 0).size() == 10;
            }
        });
        return list;
    }

    static Fragment page(VideoListActivity list, int index) {
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>; this
        // returns null for a page the adapter has not created yet.
        return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":" + index);
    }

    static RecyclerView pageList(VideoListActivity list, int index) {
        // Unlike rows(), this dereferences the page and its view directly, so it throws for a page
        // that does not exist yet.
        return page(list, index).getView().findViewById(R.id.rv_list);
    }

    @SuppressWarnings("unchecked")
    static List<VideoListBean.DataBean.ListBean> rows(VideoListActivity list, int index) {
        Fragment page = page(list, index);
        // A page not yet created or without a view yet counts as empty rather than failing.
        if (page == null || page.getView() == null) {
            return new ArrayList<>();
        }
        return (List<VideoListBean.DataBean.ListBean>) data(pageList(list, index));
    }

    private static boolean refreshing(VideoListActivity list, int index) {
        // Reads the page's own SwipeRefreshLayout; like pageList, it needs the page to exist.
        return ((SwipeRefreshLayout) page(list, index).getView().findViewById(R.id.swipe_refresh_widget)).isRefreshing();
    }

    @Test
    public void eachSubjectTabSelectsItsOwnPageAndSubject() throws Exception {
        final VideoListActivity list = openVideoList();
        RadioGroup tabs = list.findViewById(R.id.rg_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "物理", "化学", "生物"), names);

        // Child 4 is the fifth tab; clicking it must start a reload on page 4 straight away.
        tabs.getChildAt(4).performClick();
        // The selected page's own fragment reloads its list; the last page is left alone.
        assertTrue(refreshing(list, 4));
        assertFalse(refreshing(list, 6));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starts at 1: page 0 is the all-subjects page and is not held to a single
                // subject.
                for (int i = 1; i < 7; i++) {
                    if (rows(list, i).isEmpty() || refreshing(list, i)) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Every subject page i must list rows, and only rows whose subject name equals tab i's
        // label.
        for (int i = 1; i < names.size(); i++) {
            assertFalse(names.get(i), rows(list, i).isEmpty());
            for (VideoListBean.DataBean.ListBean row : rows(list, i)) {
                assertEquals(names.get(i), row.getSubjectName());
            }
        }
        // Page 4 holds exactly these two titles, in this order.
        assertEquals(Arrays.asList("力与运动", "电路基础"), titles(rows(list, 4)));
    }

    private static List<String> titles(List<VideoListBean.DataBean.ListBean> rows) {
        List<String> out = new ArrayList<>();
        for (VideoListBean.DataBean.ListBean row : rows) {
            out.add(row.getTitle());
        }
        return out;
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
        final VideoListActivity list = openVideoList();
        RecyclerView rv = pageList(list, 0);
        // Position itemCount-1 is row 9 of 10; reaching it asks for the next page, which brings
        // two rows, so the total becomes 12.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list, 0).size() == 12;
            }
        });
        // subList(10, 12) is the two rows appended by the second page.
        assertEquals(Arrays.asList("电路基础", "古诗词鉴赏"), titles(rows(list, 0)).subList(10, 12));
    }

    @Test
    public void gradeChosenInSelectGradeReloadsWithThatGrade() throws Exception {
        final VideoListActivity list = openVideoList();
        list.findViewById(R.id.iv_select_grade).performClick();
        final SelectGradeActivity grades = Robolectric.buildActivity(SelectGradeActivity.class,
                next(list, SelectGradeActivity.class)).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // find() returns null until the grade list has put a view with that text into the
                // window.
                return find(grades.getWindow().getDecorView(), "初二") != null;
            }
        });
        clickText(grades.getWindow().getDecorView(), "初二");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chooser closes and both pages reload for the chosen grade: three rows on
                // page 0 and one on page 4.
                return grades.isFinishing() && rows(list, 0).size() == 3 && rows(list, 4).size() == 1;
            }
        });
        for (VideoListBean.DataBean.ListBean row : rows(list, 0)) {
            assertEquals("初二", row.getGradeName());
        }
        // Of page 4's two titles, only one is left for that grade.
        assertEquals(Arrays.asList("力与运动"), titles(rows(list, 4)));
    }

    @Test
    public void afterARotationEachPageListsItsOwnSubject() throws Exception {
        // Built directly with no intent; recreate() below destroys and rebuilds it as a
        // configuration change would.
        ActivityController<VideoListActivity> screen = Robolectric.buildActivity(VideoListActivity.class).setup();
        final VideoListActivity before = screen.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(before, 0).size() == 10;
            }
        });
        // After recreate the pages are found again by the same tags; the check is that page 2
        // lists its own subject rather than another page's.
        final VideoListActivity list = screen.recreate().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(list, 2).isEmpty() && !refreshing(list, 2);
            }
        });
        for (VideoListBean.DataBean.ListBean row : rows(list, 2)) {
            assertEquals("数学", row.getSubjectName());
        }
    }

    @Test
    public void subjectsAnsweredWithNoDataStillGiveTheAllTabItsPage() throws Exception {
        // Every path gets errorCode 1 and an empty data array, the subject list included.
        HttpServer empty = answerWith(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getBytes("UTF-8") can throw the checked UnsupportedEncodingException, an
                // IOException, which handle() already declares.
                byte[] body = "{\"errorCode\":1,\"msg\":\"\",\"data\":[]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        try {
            VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
            final RadioGroup tabs = list.findViewById(R.id.rg_tab);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // With no subjects only the all tab is left, and the pager gets the single
                    // page that matches it.
                    return tabs.getChildCount() == 1;
                }
            });
            assertEquals("全部", ((RadioButton) tabs.getChildAt(0)).getText().toString());
            assertEquals(1, ((ViewPager) list.findViewById(R.id.vp_fragment)).getAdapter().getCount());
        } finally {
            // restore(empty) sits in finally, so it runs even when an assertion fails.
            restore(empty);
        }
    }
}
