/*
 * Robolectric tests drive the my tab from the launcher against the local server, logging in first
 * as a teacher or a student account and then following taps into the points, VIP and message
 * screens. They check list row counts, texts, toasts and shared preferences through the wait
 * helpers inherited from MyTabSteps and the local helpers at the end. The paid VIP path tells the
 * server that the last order was paid and then builds WXPayEntryActivity itself with a successful
 * PayResp. USER_IS_VIP in the share_data preferences links the screens, and the badge test clears
 * that key so it can tell when the tab has reloaded.
 */
package com.selvatro.sample.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorlenia.android.wxapi.WXPayEntryActivity;
import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.ui.my.ui.IntegralActivity;
import com.selvatro.sample.ui.my.ui.IntegralSwapActivity;
import com.selvatro.sample.ui.my.ui.MsgActivity;
import com.selvatro.sample.ui.my.ui.VipActivity;
import com.selvatro.sample.ui.my.ui.VipMsgActivity;
import com.selvatro.sample.utils.SPUtils;
import com.selvatro.sample.views.BadgeView;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points centre and swap (teacher), VIP centre with WeChat pay (student) and messages with the my tab's badge,
 * each from the launcher against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsVipMsgTest extends MyTabSteps {

    @Test
    public void pointsCentreShowsHistoryRulesAndSwap() throws Exception {
        // The teacher account is used because, for it, the ll_vip entry leads to IntegralActivity,
        // while the student tests below reach VipActivity from the same entry.
        LocalServer.login("13800138001", "teach123");
        ActivityController<MainActivity> main = myTab();
        click(main.get(), R.id.ll_vip);
        ActivityController<IntegralActivity> centre = next(IntegralActivity.class);
        IntegralActivity points = centre.get();
        until(points, R.id.tv_point, "150");
        // The history list first holds 20 rows, and +60 is asserted only after scrolling to
        // position 20 and waiting for a 21st row, so that entry must come from beyond the first
        // 20.
        RecyclerView history = rows(points, 20);
        List<String> shown = LocalServer.texts(points);
        assertTrue(shown.contains("-100") && shown.contains("+10"));
        history.scrollToPosition(20);
        row(history, 21, 20);
        assertTrue(LocalServer.texts(points).contains("+60"));

        // The rules icon opens the shared web view screen; the check compares the URL its WebView
        // last loaded with the server's help endpoint, not the page content.
        click(points, R.id.iv_shuoming);
        BaseWebViewActivity rules = next(BaseWebViewActivity.class).get();
        assertEquals(server.baseUrl() + "eduIntegralHelp/getIntegralHelp",
                shadowOf((WebView) rules.findViewById(R.id.web_base)).getLastLoadedUrl());

        click(points, R.id.tv_swap);
        IntegralSwapActivity swap = next(IntegralSwapActivity.class).get();
        rows(swap, 3);
        assertTrue(LocalServer.texts(swap).containsAll(Arrays.asList("10元话费", "30元话费", "50元现金")));
        ((EditText) swap.findViewById(R.id.et_phone)).setText("13800138001");
        click(swap, R.id.btn_submit);
        waitToast("兑换成功！");
        waitFinish(swap);
        // Pausing and resuming the points centre is what the test relies on to reload the balance,
        // and the swap screen must have finished first.
        centre.pause().resume();
        until(points, R.id.tv_point, "50");
    }

    @Test
    public void swapChecksInOrderAndTooFewPoints() throws Exception {
        LocalServer.login("13800138001", "teach123");
        // Built directly rather than through the tab, so no points centre sits behind this swap
        // screen.
        IntegralSwapActivity swap = Robolectric.buildActivity(IntegralSwapActivity.class).setup().get();
        RecyclerView list = rows(swap, 3);
        // Each submit is expected to stop at the next check in turn: empty phone, then a 7-digit
        // phone, then a missing WeChat id once an option is chosen.
        click(swap, R.id.btn_submit);
        toast("请输入手机号");
        ((EditText) swap.findViewById(R.id.et_phone)).setText("1380013");
        click(swap, R.id.btn_submit);
        toast("请输入正确的手机号");
        ((EditText) swap.findViewById(R.id.et_phone)).setText("13800138001");
        // Choosing the third option (index 2) is what brings in the WeChat id check; the earlier
        // submits had no option chosen.
        click(row(list, 3, 2));
        click(swap, R.id.btn_submit);
        toast("请输入微信号");
        ((EditText) swap.findViewById(R.id.et_wx)).setText("wx_zhangming");
        click(swap, R.id.btn_submit);
        // With every field filled, the refusal comes from the server's points check, and unlike a
        // successful swap the screen is expected to stay open.
        waitToast("积分不足");
        assertFalse(swap.isFinishing());
    }

    @Test
    public void vipCentreUnpaidLeavesMembershipAsItWas() throws Exception {
        // This student account is not a member yet, as the tv_vip text asserted below shows.
        LocalServer.login("13700137004", "study456");
        ActivityController<MainActivity> main = myTab();
        click(main.get(), R.id.ll_vip);
        VipActivity vip = next(VipActivity.class).get();
        rows(vip, 3);
        assertTrue(LocalServer.texts(vip).containsAll(Arrays.asList("月度会员", "季度会员", "年度会员")));
        assertEquals("您还不是会员哦~", text(vip, R.id.tv_vip));

        // Unlike payPaid, no PayResp extras are supplied here, so the entry activity gets no
        // payment result and membership must stay as it was.
        click(vip, R.id.btn_pay);
        next(WXPayEntryActivity.class);
        waitToast("支付未完成，会员状态未改变");
        assertEquals("您还不是会员哦~", text(vip, R.id.tv_vip));
        // The default of -1 lets the assertion tell a stored 0 apart from a missing key.
        assertEquals(0, SPUtils.get(vip, "USER_IS_VIP", -1));

        click(vip, R.id.tv_record);
        VipMsgActivity records = next(VipMsgActivity.class).get();
        // The list is read only after the swipe refresh stops, so an empty list means that no
        // records were returned, not that loading was still going on.
        waitUntil(notRefreshing(records));
        assertTrue(data((RecyclerView) records.findViewById(R.id.rv_list)).isEmpty());
    }

    @Test
    public void vipCentrePaidByTestMakesMemberAndRecords() throws Exception {
        LocalServer.login("13900139003", "study123");
        ActivityController<MainActivity> main = myTab();
        click(main.get(), R.id.ll_vip);
        VipActivity vip = next(VipActivity.class).get();
        // Picks the second of the three plans (index 1), the quarterly plan named in the record
        // checked later, which is why the expected expiry is 90 days out.
        click(row((RecyclerView) vip.findViewById(R.id.rv_list), 3, 1));

        payPaid(vip);
        until(vip, R.id.tv_vip, "到期时间：" + daysLater(90));
        // Here the default is 0, so only a stored 1 passes.
        assertEquals(1, SPUtils.get(vip, "USER_IS_VIP", 0));

        click(vip, R.id.tv_record);
        VipMsgActivity records = next(VipMsgActivity.class).get();
        waitUntil(notRefreshing(records));
        assertEquals(1, data((RecyclerView) records.findViewById(R.id.rv_list)).size());
        assertTrue(LocalServer.texts(records).contains("季度会员"));
    }

    @Test
    public void messagesPagedAndBadgeGoneOnceRead() throws Exception {
        LocalServer.login("13900139003", "study123");
        ActivityController<MainActivity> main = myTab();
        // The badge is found by its type in the window's view tree, since no id is used for it.
        BadgeView badge = find(main.get().getWindow().getDecorView(), BadgeView.class);
        waitUntil(shown(badge, true));
        // 11 unread messages are expected, while the first page shows 10 rows, so the scroll below
        // must load an 11th.
        assertEquals("11", badge.getText().toString());

        click(main.get(), R.id.ll_msg);
        ActivityController<MsgActivity> msgs = next(MsgActivity.class);
        RecyclerView list = rows(msgs.get(), 10);
        // The badge is expected to hide once the message list has been opened.
        waitUntil(shown(badge, false));
        list.scrollToPosition(10);
        rows(msgs.get(), 11);

        // The message screen is torn down fully so that the main activity is the one resumed next.
        msgs.pause().stop().destroy();
        // the my tab's getUserPoint answer stores USER_IS_VIP again: once it has, the badge is as it answered
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).edit().remove("USER_IS_VIP").commit();
        main.pause().resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().containsKey("USER_IS_VIP");
            }
        });
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void loggedOutTabShowsNoBadgeAndTheVipLabel() throws Exception {
        LocalServer.login("13800138001", "teach123");
        ActivityController<MainActivity> main = myTab();
        BadgeView badge = find(main.get().getWindow().getDecorView(), BadgeView.class);
        // While logged in, the teacher sees the badge and the points centre label.
        waitUntil(shown(badge, true));
        assertEquals("积分中心", text(main.get(), R.id.tv_menu_temp));
        logout();
        // No wait follows the resume, so hiding the badge and switching the label are expected to
        // happen synchronously in onResume.
        main.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("会员中心", text(main.get(), R.id.tv_menu_temp));
    }

    // ---- helpers ----

    /** Places an order through the pay button; WeChat's answer is replaced by a paid one for that order. */
    public static void payPaid(VipActivity vip) throws Exception {
        // started() runs between the pay click and lastOrderId(), so by then the server must
        // already hold the order that is marked paid.
        click(vip, R.id.btn_pay);
        started();
        server.markOrderPaid(server.lastOrderId());
        PayResp paid = new PayResp();
        // An errCode of 0 is the WeChat SDK's success code; toBundle writes the response fields
        // into the extras in the form WXPayEntryActivity reads them.
        paid.errCode = 0;
        Bundle extras = new Bundle();
        paid.toBundle(extras);
        // The entry activity is built with these extras instead of being launched by WeChat, and
        // idle() lets pending work run before the success toast is checked.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(vip, WXPayEntryActivity.class).putExtras(extras)).setup();
        idle();
        toast("支付成功");
    }

    /** Waits until the screen's list holds the given number of rows. */
    private static RecyclerView rows(Activity activity, int rows) throws Exception {
        // Returns the list itself, so callers can scroll it or read rows from it.
        return waitCount((RecyclerView) activity.findViewById(R.id.rv_list), rows);
    }

    /**
     * True once the screen's swipe_refresh_widget has stopped refreshing; it is passed to
     * waitUntil.
     */
    private static Callable<Boolean> notRefreshing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget)).isRefreshing();
            }
        };
    }

    private static Callable<Boolean> shown(final View view, final boolean visible) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares VISIBLE against the wanted flag, so false matches both INVISIBLE and
                // GONE.
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        };
    }

    private static String daysLater(int days) {
        // The long factor keeps the product from overflowing int: 90 days is 7,776,000,000 ms. The
        // date is formatted in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * Depth-first search that returns the first view of the type in child order, starting with the
     * view itself, and null when none matches.
     */
    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
