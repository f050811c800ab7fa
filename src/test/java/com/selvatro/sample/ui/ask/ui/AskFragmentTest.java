/*
 * Tests the ask tab of the launcher against the local API server. askTab builds a fresh launcher,
 * switches to the ask tab and finds the fragment by type. It keeps the controller in launcher for
 * other tests to pause and resume. list reads the fragment's per-tab RecyclerView by reflection,
 * and items reads that list's adapter data. click idles the main looper around a click and answers
 * the started intent, so callers can check or build the next screen. The static helpers are shared
 * with the add and detail tests of this package.
 */
package com.selvatro.sample.ui.ask.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.ask.adapter.AskListAdapter;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.my.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ask tab: three lists with paging, indicator and pull to refresh; the filter; the add button; "my". */
@RunWith(RobolectricTestRunner.class)
public class AskFragmentTest extends LocalServer {

    /** The launcher of the last {@link #askTab()}. */
    static ActivityController<MainActivity> launcher;
    /**
     * Each test sets this from askTab, so no fragment is carried over between tests.
     */
    private AskFragment ask;

    @Test
    public void threeTabsPageAndRefresh() throws Exception {
        ask = askTab();
        RecyclerView all = list(ask, 0);
        waitCount(all, 10);
        assertEquals("分式方程为什么要检验？", items(all).get(0).getContent());
        all.scrollToPosition(10);
        // The second page adds 2 rows after the first 10, giving 12.
        waitCount(all, 12);
        assertEquals("这道一次函数题的斜率怎么求？", items(all).get(11).getContent());

        click(ask, R.id.tv_menu_1);
        waitCount(list(ask, 1), 8);
        for (AskListBean.DataBean.ListBean item : items(list(ask, 1))) {
            // Tab 1 holds only questions with no answers, and tab 2 only those with some.
            assertEquals(0, item.getNums());
        }
        click(ask, R.id.tv_menu_2);
        waitCount(list(ask, 2), 4);
        for (AskListBean.DataBean.ListBean item : items(list(ask, 2))) {
            assertTrue(item.getNums() > 0);
        }
        frames(ask.getActivity());
        View line = ask.getView().findViewById(R.id.line);
        // The indicator moves by its own width per tab, so at tab 2 it sits at 2 × width, within
        // half a pixel.
        assertEquals(2 * line.getWidth(), line.getTranslationX(), 0.5f);
        int black = ask.getResources().getColor(R.color.fontBlack);
        assertEquals(black, ((TextView) ask.getView().findViewById(R.id.tv_menu_2)).getCurrentTextColor());
        // Only the selected tab's text is black.
        assertNotEquals(black, ((TextView) ask.getView().findViewById(R.id.tv_menu_0)).getCurrentTextColor());

        click(ask, R.id.tv_menu_0);
        all.scrollToPosition(0);
        // Idling lets the scroll settle before the refresh starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // what the widget calls when a finger has pulled the list down (Robolectric runs no spinner animation)
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(all.getParent(), "mListener").onRefresh();
        // A refresh reloads only the first page, so the list goes back to 10 rows.
        waitCount(all, 10);
    }

    @Test
    public void eachTabKeepsItsOwnListWhenSwitchedBeforeTheAnswer() throws Exception {
        ask = askTab();
        ask.getView().findViewById(R.id.tv_menu_1).performClick();
        // The tab is switched before any answer arrives, and each list must still get its own
        // rows.
        waitCount(list(ask, 0), 10);
        waitCount(list(ask, 1), 8);
    }

    @Test
    public void filterNarrowsEveryTabByGradeAndSubject() throws Exception {
        ask = askTab();
        waitCount(list(ask, 0), 10);
        click(ask, R.id.tv_menu_1);
        waitCount(list(ask, 1), 8);
        click(ask, R.id.tv_menu_0);
        click(ask, R.id.iv_select_filter);
        ShadowActivity.IntentForResult sent = shadowOf(ask.getActivity()).getNextStartedActivityForResult();
        SelectFilterActivity filter = Robolectric.buildActivity(SelectFilterActivity.class,
                opens(sent.intent, SelectFilterActivity.class)).setup().get();
        // Both filter lists must be loaded before their names can be clicked.
        waitCount((RecyclerView) filter.findViewById(R.id.rv_list_grade), 13);
        waitCount((RecyclerView) filter.findViewById(R.id.rv_list_sub), 7);
        clickText(filter.getWindow().getDecorView(), "初二");
        clickText(filter.getWindow().getDecorView(), "数学");
        filter.findViewById(R.id.btn_submit).performClick();
        shadowOf(ask.getActivity()).receiveResult(sent.intent, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        // Tab 0 narrows to the 3 rows matching the chosen grade and subject.
        waitCount(list(ask, 0), 3);
        for (AskListBean.DataBean.ListBean item : items(list(ask, 0))) {
            assertEquals("初二·数学", item.getGradeName() + "·" + item.getSubjectName());
        }
        // 待回答 was loaded before the filter: it shows the filtered rows all the same
        click(ask, R.id.tv_menu_1);
        waitCount(list(ask, 1), 2);
        for (AskListBean.DataBean.ListBean item : items(list(ask, 1))) {
            assertEquals("初二·数学", item.getGradeName() + "·" + item.getSubjectName());
        }
    }

    @Test
    public void failedPageRetriedLoadsThatSamePage() throws Exception {
        ask = askTab();
        RecyclerView all = waitCount(list(ask, 0), 10);
        // The port is kept so the restarted server answers at the same base URL the app already
        // uses.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        // With the server down, the next page's request fails and the footer offers a retry.
        all.scrollToPosition(10);
        waitShown(all, "加载失败，点击重试");
        server = ApiServer.start(port);
        clickText(all, "加载失败，点击重试");
        waitCount(all, 12);
        // The retry loads page 2 again, so the 11th and 12th rows are the same as when nothing
        // failed.
        assertEquals("这道一次函数题的斜率怎么求？", items(all).get(11).getContent());
        all.scrollToPosition(12);
        // After the last page the footer reports that nothing more is left.
        waitShown(all, "没有更多数据了");
    }

    private static void waitShown(final View view, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once a view showing that text is found under the given view.
                return find(view, text) != null;
            }
        });
    }

    @Test
    public void addButtonOnlyForStudentAndMyOpensOwnList() throws Exception {
        ask = askTab();
        assertEquals(View.GONE, ask.getView().findViewById(R.id.iv_add).getVisibility());
        // Logged out, there is no add button and "my" leads to login.
        opens(click(ask, R.id.iv_my), LoginActivity.class);

        login("13900139003", "study123");
        ask = askTab();
        assertEquals(View.VISIBLE, ask.getView().findViewById(R.id.iv_add).getVisibility());
        // A student's "my" lists that student's own questions, 7 of them.
        assertEquals("王小明", items(openMy("我的提问", 7)).get(6).getName());

        login("13800138001", "teach123");
        ask = askTab();
        assertEquals(View.GONE, ask.getView().findViewById(R.id.iv_add).getVisibility());
        RecyclerView answered = openMy("我的回答", 3);
        assertEquals("细胞膜的功能有哪些？", items(answered).get(0).getContent());
        // A teacher's "my" lists answered questions, each marked as already answered.
        assertEquals("已回答Ta", ((TextView) answered.getChildAt(0).findViewById(R.id.tv_item_huida)).getText().toString());
    }

    private RecyclerView openMy(String title, int count) throws Exception {
        MyAskActivity mine = Robolectric.buildActivity(MyAskActivity.class, click(ask, R.id.iv_my)).setup().get();
        // The title tells which kind of list the screen opened.
        assertEquals(title, ((Toolbar) mine.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = mine.findViewById(R.id.rv_list);
        waitCount(list, count);
        return list;
    }

    /** Draws a few frames (Robolectric draws none by itself): they run the pager's scrolling. */
    private static void frames(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Three rounds of 300 ms each, with a draw after every round.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            decor.draw(canvas);
        }
    }

    /** The launcher with the ask tab shown. */
    static AskFragment askTab() {
        // A new launcher each call, so login state set just before is what the tab reads.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        launcher.get().findViewById(R.id.tv_tab_ask).performClick();
        for (Fragment fragment : launcher.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AskFragment) {
                return (AskFragment) fragment;
            }
        }
        // Thrown if the tab click added no AskFragment.
        throw new AssertionError("no ask tab");
    }

    static RecyclerView list(AskFragment ask, int tab) {
        // The private array holds one list per tab, indexed 0 to 2.
        return ReflectionHelpers.<RecyclerView[]>getField(ask, "rvList")[tab];
    }

    static List<AskListBean.DataBean.ListBean> items(RecyclerView list) {
        return ((AskListAdapter) list.getAdapter()).getData();
    }

    static Intent click(AskFragment ask, int id) {
        return click(ask.getActivity(), ask.getView().findViewById(id));
    }

    /** Clicks the view and answers the screen it started, if any. */
    static Intent click(Activity screen, View view) {
        // Idling first runs pending layout, so the click lands on a laid-out view.
        shadowOf(getMainLooper()).idle();
        view.performClick();
        shadowOf(getMainLooper()).idle();
        // Answers null if the click started nothing; each started intent is consumed by this call.
        return shadowOf(screen).getNextStartedActivity();
    }
}
