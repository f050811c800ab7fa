/*
 * Tests the question detail screen against the local API server and the IM friendship calls.
 * openDetail reaches a detail screen the way a user would: launcher, ask tab, list tab, the row
 * with the given content. It then waits until the refresh spinner stops. Answer rows are reached
 * through row, which scrolls and binds them, and through answers, which reads the adapter's data.
 * reset prepares the IM friendship state between two accounts before a test logs into the app.
 * Each friend check goes through request, which reads the state text and its toast together.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.selvatro.sample.LocalServer;
import com.selvatro.sample.R;
import com.selvatro.sample.tim.ui.AddFriendActivity;
import com.selvatro.sample.tim.ui.ProfileActivity;
import com.selvatro.sample.ui.ask.adapter.AskPinglunListAdapter;
import com.selvatro.sample.ui.ask.model.AskPinglunBean;
import com.selvatro.sample.ui.my.ui.InfoActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.selvatro.sample.ui.ask.ui.AskFragmentTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A question's detail: header, answers, picture viewer, answering; the posters' avatars, add friend, friend profile. */
@RunWith(RobolectricTestRunner.class)
public class AskDetailActivityTest extends LocalServer {

    /**
     * Asked in tab 2's list, with 11 answers; its poster is the ME account.
     */
    private static final String Q1 = "这道一次函数题的斜率怎么求？";
    /**
     * The student account used both for app logins and for IM sessions in reset.
     */
    private static final String ME = "13900139003";

    @Test
    public void headerAnswersPagedAndPictureViewer() throws Exception {
        AskDetailActivity detail = openDetail(2, Q1).get();
        assertTrue(texts(detail).containsAll(Arrays.asList("王小明", Q1, "11人", "初二·数学")));
        RecyclerView answers = detail.findViewById(R.id.rv_list);
        // The first page brings 10 answers; scrolling to position 10, past the last row, asks for
        // the next page, which adds the 11th.
        waitCount(answers, 10);
        answers.scrollToPosition(10);
        waitCount(answers, 11);
        // Index 10 is the 11th and last answer.
        assertEquals("斜率等于纵坐标之差除以横坐标之差。", answers(detail).get(10).getContent());

        AskDetailActivity withImage = openDetail(1, "摩擦力的方向怎么判断？").get();
        // Only checks that tapping the question image starts the picture viewer; the viewer itself
        // is not built.
        opens(click(withImage, withImage.findViewById(R.id.iv_item_img)), ImagePagerActivity.class);
    }

    @Test
    public void answerNeedsLoginThenTextAnswerShows() throws Exception {
        ActivityController<AskDetailActivity> detail = openDetail(1, "定语从句关系词怎么选？");
        // Logged out, the answer button leads to the login screen instead of the answer screen.
        opens(click(detail.get(), detail.get().findViewById(R.id.tv_item_huida)), LoginActivity.class);
        login("13800138001", "teach123");
        // The same detail screen is reused after login, and its answer button now opens the answer
        // screen.
        AddPinglunActivity answer = openAnswer(detail.get());
        click(answer, answer.findViewById(R.id.btn_submit));
        // An empty answer is refused with the same toast as an empty question.
        assertEquals("比如输入文字", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_content)).setText("关系词由先行词和从句成分决定。");
        submitAndReturn(answer, detail);
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
        // The new answer comes first, under the teacher account's name.
        assertEquals("张明", answers(detail.get()).get(0).getName());
        assertEquals("关系词由先行词和从句成分决定。", answers(detail.get()).get(0).getContent());
    }

    @Test
    public void imageAnswerIsUploadedAndShown() throws Exception {
        login("13800138001", "teach123");
        ActivityController<AskDetailActivity> detail = openDetail(1, "说明文的说明方法有哪些？");
        AddPinglunActivity answer = openAnswer(detail.get());
        ((EditText) answer.findViewById(R.id.et_content)).setText("见图");
        AddAskActivityTest.addImage(answer, (RecyclerView) answer.findViewById(R.id.rv_list));
        submitAndReturn(answer, detail);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stored image URL lies under the server's upload path.
        assertTrue(answers(detail.get()).get(0).getImgUrl().get(0).getImgUrl().contains("files/upload/"));
        View image = row(detail.get(), 0).findViewById(R.id.iv_item_img);
        opens(click(detail.get(), image), ImagePagerActivity.class);
    }

    /**
     * reset runs before the app login because it switches IM sessions itself and ends logged in as
     * ME.
     */
    @Test
    public void friendRequestIsPendingOrRefused() throws Exception {
        reset(ME, "13700137004", TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM);
        reset(ME, "13800138002", TIMFriendAllowType.TIM_FRIEND_DENY_ANY);
        login(ME, "study123");
        AskFragment ask = AskFragmentTest.askTab();
        RecyclerView all = AskFragmentTest.list(ask, 0);
        waitCount(all, 10);
        // the second question is by 陈晓
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
                click(ask.getActivity(), all.getChildAt(1).findViewById(R.id.iv_avatar))).setup().get();
        assertEquals("陈晓", text(add, R.id.tv_name));
        assertEquals("手机号：13700137004", text(add, R.id.tv_phone));
        // With NEED_CONFIRM the request stays pending, and the add button is disabled so it cannot
        // be sent twice.
        assertEquals("好友申请已发送，等待对方验证", request(add));
        assertFalse(add.findViewById(R.id.btn_add).isEnabled());
        // With DENY_ANY the request is refused; that poster is found among Q1's answers.
        assertEquals("对方拒绝任何人添加好友", request(addFriend(openDetail(2, Q1).get(), "李华")));
    }

    @Test
    public void avatarOpensLoginOwnInfoAddFriendOrProfileThatRemovesAndBlacklists() throws Exception {
        reset(ME, "13800138001", TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY);
        AskDetailActivity detail = openDetail(2, Q1).get();
        // The header avatar is the question's poster, so logged out it opens login and logged in
        // as that poster it opens the own info screen.
        opens(click(detail, detail.findViewById(R.id.iv_avatar)), LoginActivity.class);
        login(ME, "study123");
        opens(click(detail, detail.findViewById(R.id.iv_avatar)), InfoActivity.class);
        // With ALLOW_ANY the request is accepted at once; from then on the same avatar opens the
        // profile, not add friend.
        assertEquals("已成为好友", request(addFriend(detail, "张明")));
        ProfileActivity profile = profile(detail);
        // 张明 has set no IM nickname: the profile names him by his IM identifier
        assertEquals("13800138001", text(profile, R.id.tv_name));
        assertEquals("手机号：13800138001", text(profile, R.id.tv_phone));
        click(profile, profile.findViewById(R.id.btn_del));
        assertEquals("已删除好友", ShadowToast.getTextOfLatestToast());
        // Deleting closes the profile, so the next avatar click leads to add friend again.
        assertTrue(profile.isFinishing());
        assertEquals("已成为好友", request(addFriend(detail, "张明")));
        profile = profile(detail);
        click(profile, profile.findViewById(R.id.btn_black));
        assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
        // Once blacklisted, the poster cannot be added even though ALLOW_ANY is set.
        assertEquals("黑名单中的用户无法添加", request(addFriend(detail, "张明")));
    }

    /** Sets other's friend-allow type and leaves me and other neither friends, asking nor blacklisted. */
    private static void reset(String me, String other, TIMFriendAllowType allow) {
        // Fails the test with the error description on any failed IM call and ignores success.
        TIMCallBack none = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        };
        // The allow type lives on other's own profile, and other's blacklist can only be changed
        // in other's session.
        TIMManager.getInstance().login(other, "sig", none);
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setAllowType(allow);
        TIMFriendshipManager.getInstance().modifyProfile(param, none);
        TIMFriendshipManager.getInstance().delBlackList(me, none);
        // Adding and then removing other leaves other off my blacklist whatever the earlier state;
        // the method ends logged in as me.
        TIMManager.getInstance().login(me, "sig", none);
        TIMFriendshipManager.getInstance().addBlackList(other, none);
        TIMFriendshipManager.getInstance().delBlackList(other, none);
    }

    private static AddFriendActivity addFriend(AskDetailActivity detail, String name) throws Exception {
        // opens asserts the avatar started add friend, so this fails if the two are already
        // friends.
        Intent intent = opens(clickAvatarOf(detail, name), AddFriendActivity.class);
        return Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
    }

    private static ProfileActivity profile(AskDetailActivity detail) throws Exception {
        Intent intent = opens(clickAvatarOf(detail, "张明"), ProfileActivity.class);
        // The profile is keyed by the IM identifier extra, not by the shown name.
        assertEquals("13800138001", intent.getStringExtra("identify"));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** Sends the friend request and answers the state shown, which is also toasted. */
    private static String request(AddFriendActivity add) {
        click(add, add.findViewById(R.id.btn_add));
        // The state text and the toast must agree, so either one alone would miss a mismatch.
        assertEquals(text(add, R.id.tv_state), ShadowToast.getTextOfLatestToast());
        return text(add, R.id.tv_state);
    }

    /** Launcher, ask tab, the given tab, and the detail of its question with that content. */
    private static ActivityController<AskDetailActivity> openDetail(int tab, String content) throws Exception {
        AskFragment ask = AskFragmentTest.askTab();
        // Maps tab index 0 to 2 onto its menu view; any other index throws
        // ArrayIndexOutOfBoundsException.
        click(ask.getActivity(), ask.getView().findViewById(new int[]{R.id.tv_menu_0, R.id.tv_menu_1, R.id.tv_menu_2}[tab]));
        final RecyclerView list = AskFragmentTest.list(ask, tab);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AskFragmentTest.items(list).isEmpty();
            }
        });
        int position = 0;
        // Searches only loaded items; if no item matches, get throws IndexOutOfBoundsException
        // past the end.
        while (!content.equals(AskFragmentTest.items(list).get(position).getContent())) {
            position++;
        }
        list.scrollToPosition(position);
        // The row is only bound after scrolling and idling, and findViewHolderForAdapterPosition
        // answers null for an unbound row.
        shadowOf(getMainLooper()).idle();
        Intent intent = click(ask.getActivity(), list.findViewHolderForAdapterPosition(position).itemView);
        final ActivityController<AskDetailActivity> detail = Robolectric.buildActivity(AskDetailActivity.class, intent).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail is loaded once its refresh spinner has stopped.
                return !((SwipeRefreshLayout) detail.get().findViewById(R.id.swipe_refresh_widget)).isRefreshing();
            }
        });
        return detail;
    }

    /** Clicks the avatar of the answer by name, answering the screen it opened. */
    private static Intent clickAvatarOf(AskDetailActivity detail, String name) {
        // Takes the first answer with that name, so with duplicate names the earliest row wins.
        List<AskPinglunBean.DataBean.ListBean> list = answers(detail);
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).getName())) {
                return click(detail, row(detail, i).findViewById(R.id.iv_avatar));
            }
        }
        throw new AssertionError("no answer by " + name);
    }

    private static View row(AskDetailActivity detail, int position) {
        RecyclerView answers = detail.findViewById(R.id.rv_list);
        answers.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return answers.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<AskPinglunBean.DataBean.ListBean> answers(AskDetailActivity detail) {
        // The adapter's own list, so its size grows as pages load.
        return ((AskPinglunListAdapter) ((RecyclerView) detail.findViewById(R.id.rv_list)).getAdapter()).getData();
    }

    private static AddPinglunActivity openAnswer(AskDetailActivity detail) {
        Intent intent = opens(click(detail, detail.findViewById(R.id.tv_item_huida)), AddPinglunActivity.class);
        return Robolectric.buildActivity(AddPinglunActivity.class, intent).setup().get();
    }

    private static void submitAndReturn(AddPinglunActivity answer, ActivityController<AskDetailActivity> detail)
            throws Exception {
        // Counted before submitting so the wait sees exactly one more row.
        int before = answers(detail.get()).size();
        click(answer, answer.findViewById(R.id.btn_submit));
        waitFinish(answer);
        // The resume makes the detail screen load its answers again.
        detail.pause().resume();
        waitCount((RecyclerView) detail.get().findViewById(R.id.rv_list), before + 1);
    }
}
