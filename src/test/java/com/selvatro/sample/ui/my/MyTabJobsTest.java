/*
 * Drives the my tab's screens end to end under Robolectric. Each test logs in as a seeded account
 * with LocalServer.login, opens screens by clicking views and building the activity each click
 * started, and checks the texts, toasts, dialogs and notifications that appear, plus the
 * "share_data" preferences and the files read back from the local server. Clicks idle the main
 * looper, so work posted on the main thread is done before the next assertion. Work that ends off
 * that thread, such as image loads, uploads, update checks and downloads, is awaited by polling a
 * Callable. Login has to come before any screen that reads the stored user fields.
 */
package com.selvatro.sample.ui.my;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.net.ApiClient;
import com.selvatro.sample.tim.ui.BlackListActivity;
import com.selvatro.sample.tim.ui.ProfileActivity;
import com.selvatro.sample.ui.my.ui.AboutActivity;
import com.selvatro.sample.ui.my.ui.AuthSelectSchoolActivity;
import com.selvatro.sample.ui.my.ui.FeedActivity;
import com.selvatro.sample.ui.my.ui.InfoActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.ui.my.ui.MessageNotifySettingActivity;
import com.selvatro.sample.ui.my.ui.SAuthActivity;
import com.selvatro.sample.ui.my.ui.SelectGradeActivity;
import com.selvatro.sample.ui.my.ui.SettingsActivity;
import com.selvatro.sample.ui.my.ui.TAuthActivity;
import com.selvatro.sample.ui.my.ui.TAuthSelectPhotoActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my tab's states, profile, student and teacher auth, settings, feedback, about and hotline from the
 * launcher against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest extends MyTabSteps {

    @Test
    public void myTabLoggedOutStudentAndTeacher() throws Exception {
        // The tab is opened before any login, so it shows the logged-out labels.
        ActivityController<MainActivity> main = myTab();
        final MainActivity tab = main.get();
        assertEquals(Arrays.asList("立即登录", "  珍惜时光，珍惜当下"), texts(tab, R.id.tv_username, R.id.tv_number));

        // Logging in only changes the stored user. Pausing and resuming the tab makes it read that
        // user again.
        LocalServer.login("13900139003", "study123");
        main.pause().resume();
        assertEquals(Arrays.asList("王小明", "您还不是会员哦~", "会员中心"),
                texts(tab, R.id.tv_username, R.id.tv_number, R.id.tv_menu_temp));
        // The avatar arrives asynchronously. The wait ends once the image view holds a
        // TransitionDrawable whose layer at index 1 is a Glide image.
        LocalServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable avatar = ((ImageView) tab.findViewById(R.id.iv_avatar)).getDrawable();
                return avatar instanceof TransitionDrawable
                        && ((TransitionDrawable) avatar).getDrawable(1) instanceof GlideDrawable;
            }
        });

        // A teacher account replaces the student. The second row then shows a number, and the menu
        // label changes.
        LocalServer.login("13800138001", "teach123");
        main.pause().resume();
        assertEquals(Arrays.asList("张明", "150", "积分中心"), texts(tab, R.id.tv_username, R.id.tv_number, R.id.tv_menu_temp));
        // Left within the half second: the avatar's delayed load goes with the screen.
        main.pause().stop().destroy();
        // Moving the main looper's clock on by a second runs any delayed task still posted, so it
        // cannot fire later in another test.
        idleFor(1);
    }

    @Test
    public void profileWithAvatarUploadSavedAndImProfile() throws Exception {
        LocalServer.login("13700137004", "study456");
        // Left within the second: the avatar's delayed load goes with the screen.
        Robolectric.buildActivity(InfoActivity.class).setup().pause().stop().destroy();
        idleFor(1);
        // The info screen is reached through the tab, the same way a person opens it.
        click(myTab().get(), R.id.rl_info);
        InfoActivity info = next(InfoActivity.class).get();
        // The same four rows are read before and after editing, so one array serves both checks.
        int[] rows = {R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3, R.id.tv_item_4};
        assertEquals(Arrays.asList("陈晓", "女", "2008-05-20", "北京市朝阳区"), texts(info, rows));
        // Name and address use text-input dialogs (input), sex uses a list dialog (choose), and
        // birthday uses a dialog with a custom date picker.
        click(info, R.id.riv_item_1);
        input("陈小晓");
        click(info, R.id.riv_item_2);
        choose(0);
        click(info, R.id.riv_item_3);
        ((DatePicker) ((MaterialDialog) dialog()).getCustomView().findViewById(R.id.datePicker)).updateDate(2009, 1, 3);
        // DatePicker months are zero-based, so updateDate(2009, 1, 3) is 3 February. Dismissing
        // the dialog writes it as "2009-2-3", unpadded, unlike the loaded "2008-05-20".
        dialog().dismiss();
        click(info, R.id.riv_item_4);
        input("北京市朝阳区望京");
        assertEquals(Arrays.asList("陈小晓", "男", "2009-2-3", "北京市朝阳区望京"), texts(info, rows));

        // Camera permission is granted before the avatar row is opened. choose(1) then takes the
        // second of the offered picture sources.
        app().grantPermissions(Manifest.permission.CAMERA);
        click(info, R.id.riv_item_0);
        choose(1);
        // pick copies the server's picture into the screen's cache and returns it as the picker's
        // result.
        pick(info, "face-4.png");
        // The upload shows a ProgressDialog. Waiting until it is no longer showing means the
        // upload answer has come back before save is pressed.
        LocalServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog() instanceof ProgressDialog && !dialog().isShowing();
            }
        });
        click(info, R.id.btn_save);
        waitFinish(info);
        toast("保存成功");
        // Sex is stored as a code ("2" for the first choice), not as the label shown on screen.
        assertEquals(Arrays.asList("陈小晓", "2", "2009-2-3", "北京市朝阳区望京"),
                prefs("USER_NAME", "USER_SEX", "USER_BRTHDAY", "USER_ADDRESS"));
        String face = (String) prefs().get("USER_HEAD_IMG");
        assertTrue(face, face.startsWith(server.baseUrl() + "files/upload/"));
        // A PNG was picked, yet the stored avatar URL is fetched back and its first two bytes form
        // the JPEG start marker.
        try (InputStream jpeg = new URL(face).openStream()) {
            // Shift binds tighter than OR, so the first byte becomes the high half: 0xFF << 8 |
            // 0xD8 gives 0xFFD8.
            assertEquals(0xFFD8, jpeg.read() << 8 | jpeg.read());
        }
        // The IM profile screen for the same account shows the new name, so the save also reached
        // the IM profile.
        ProfileActivity im = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("identify", "13700137004")).setup().get();
        assertEquals("陈小晓", text(im, R.id.tv_name));
    }

    @Test
    public void studentAuthWithGradeAndSchoolChosen() throws Exception {
        LocalServer.login("13900139003", "study123");
        // For a student account, the auth row opens the student auth screen.
        click(myTab().get(), R.id.ll_think);
        SAuthActivity auth = next(SAuthActivity.class).get();
        assertEquals(Arrays.asList("初二", "第二中学"), texts(auth, R.id.tv_item_1, R.id.tv_item_3));
        click(auth, R.id.riv_item_1);
        SelectGradeActivity grade = next(SelectGradeActivity.class).get();
        // The grade list is waited on until it has 3 groups. The third group's own nested list
        // holds 3 grades, and its first one is clicked.
        View high = row((RecyclerView) grade.findViewById(R.id.rv_list), 3, 2);
        click(row((RecyclerView) high.findViewById(R.id.rv_list), 3, 0));
        // Picking a grade finishes the chooser, and the auth screen shows the choice after it
        // returns.
        assertTrue(grade.isFinishing());
        click(auth, R.id.riv_item_3);
        AuthSelectSchoolActivity schools = next(AuthSelectSchoolActivity.class).get();
        RecyclerView list = schools.findViewById(R.id.rv_list);
        // The first call scrolls to position 20, one past the 20 rows loaded. The second call
        // waits until a 21st row exists and clicks it.
        row(list, 20, 20);
        click(row(list, 21, 20));
        assertTrue(schools.isFinishing());
        assertEquals(Arrays.asList("高一", "明德中学"), texts(auth, R.id.tv_item_1, R.id.tv_item_3));

        // The class is a typed value ("5"). Row 7 is a list choice whose first option is taken.
        click(auth, R.id.riv_item_2);
        input("5");
        click(auth, R.id.riv_item_7);
        choose(0);
        click(auth, R.id.btn_save);
        waitFinish(auth);
        toast("保存成功");
        // Ids are stored rather than names: grade "31", school "21" (the 21st row), class "5" and
        // status "0".
        assertEquals(Arrays.asList("31", "21", "5", "0"),
                prefs("USER_S_GRADE_ID", "USER_SCHOOL_ID", "USER_S_CLASS_NAME", "USER_S_STATUS"));
        // A fresh login reloads the user from the server. The names checked next therefore come
        // from the server's saved record, not from the screen.
        LocalServer.login("13900139003", "study123");
        assertEquals(Arrays.asList("高一", "明德中学"), prefs("USER_S_GRADE_NAME", "USER_SCHOOL_NAME"));
    }

    @Test
    public void teacherAuthWithSchoolSubjectAndTwoPhotos() throws Exception {
        LocalServer.login("13800138002", "teach456");
        ActivityController<MainActivity> main = myTab();
        click(main.get(), R.id.ll_think);
        TAuthActivity auth = next(TAuthActivity.class).get();
        // The auth state loads asynchronously. The wait for the row's text keeps clicks from
        // landing before it is filled.
        until(auth, R.id.tv_item_3, "去认证");
        click(auth, R.id.riv_item_1);
        // The school list has 20 rows, and the first is chosen. Its id is stored as "1".
        click(row((RecyclerView) next(AuthSelectSchoolActivity.class).get().findViewById(R.id.rv_list), 20, 0));
        click(auth, R.id.riv_item_2);
        // The subject dialog's list has 6 rows. Position 1 is chosen, and its id is stored as "2".
        click(row((RecyclerView) ((MaterialDialog) dialog()).getCustomView().findViewById(R.id.rv_list), 6, 1));
        assertEquals(Arrays.asList("第一中学", "数学"), texts(auth, R.id.tv_item_1, R.id.tv_item_2));
        // Saving with school and subject but no photos is refused with a toast, and the screen
        // stays open.
        click(auth, R.id.btn_save);
        toast("请完善认证信息");

        // The photo screen refuses to save until both pictures are set, as the toast after only
        // the upper one shows.
        click(auth, R.id.riv_item_3);
        TAuthSelectPhotoActivity photos = next(TAuthSelectPhotoActivity.class).get();
        app().grantPermissions(Manifest.permission.CAMERA);
        // Each photo slot offers the same sources. The upper photo comes from the second choice
        // and the lower from the first.
        click(photos, R.id.iv_up);
        choose(1);
        pick(photos, "idcard-2.png");
        click(photos, R.id.btn_save);
        toast("请选择身份证照片和教师资格证照片");
        click(photos, R.id.iv_down);
        choose(0);
        pick(photos, "teacher-2.png");
        click(photos, R.id.btn_save);
        waitFinish(photos);
        toast("上传成功");
        // Idling lets the auth screen handle the photo screen's result before its label is
        // checked.
        idle();
        assertEquals("已认证", text(auth, R.id.tv_item_3));
        // The years value typed here is stored as "6" under USER_T_IONGEVITY.
        type(auth, R.id.et_content, "6");
        click(auth, R.id.btn_save);
        confirm("认证信息已经提交，审核结果会发送到消息中心，请注意查收！");
        assertTrue(auth.isFinishing());
        assertEquals(Arrays.asList("1", "2", "6"), prefs("USER_SCHOOL_ID", "USER_T_SUB_ID", "USER_T_IONGEVITY"));
        // Both photo URLs lie in the server's upload folder, so both uploads were stored.
        for (Object image : prefs("USER_T_CRAD_IMG", "USER_T_AUTH_IMG")) {
            assertTrue((String) image, ((String) image).startsWith(server.baseUrl() + "files/upload/"));
        }
        // Reopening the auth screen loads the state from the server, which now reports the
        // submission as pending.
        click(main.get(), R.id.ll_think);
        until(next(TAuthActivity.class).get(), R.id.tv_item_3, "认证中");
    }

    @Test
    public void logoutClearsAllButThePhoneAndOpensLogin() throws Exception {
        LocalServer.login("13800138001", "teach123");
        // the my tab's getUserPoint answer stores USER_IS_VIP again: the logout comes after it
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).edit().remove("USER_IS_VIP").commit();
        SettingsActivity settings = settings();
        // USER_IS_VIP appearing again shows that the tab's point answer has landed. It can then no
        // longer write after the logout and spoil the key count.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().containsKey("USER_IS_VIP");
            }
        });
        click(settings, R.id.btn_save);
        confirm("确定 要退出登录吗？");
        assertTrue(settings.isFinishing());
        // Exactly three keys survive logout: the phone is kept, and the two IM keys are kept but
        // emptied.
        assertEquals(3, prefs().size());
        assertEquals(Arrays.asList("13800138001", "", ""), prefs("USER_PHONE", "TIM_U_ID", "TIM_U_USERSIG"));
        // No user is left logged in to IM.
        assertNull(TIMManager.getInstance().getLoginUser());
        // The login screen opens with the kept phone already filled in.
        assertEquals("13800138001", text(next(LoginActivity.class).get(), R.id.et_phone));
    }

    @Test
    public void friendAllowTypeSetThroughIm() throws Exception {
        LocalServer.login("13800138001", "teach123");
        SettingsActivity settings = settings();
        String[] types = {"需验证", "拒绝任何人添加", "允许任何人添加"};
        // Each type is chosen in turn. A freshly built settings screen must show it too, so the
        // value is read back through IM, not from the first screen's views.
        for (int i = 0; i < types.length; i++) {
            click(settings, R.id.riv_item_3);
            choose(i);
            assertEquals(types[i], text(settings, R.id.tv_item_3));
            assertEquals(types[i], text(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.tv_item_3));
        }
    }

    @Test
    public void blacklistListedAndOneRemoved() throws Exception {
        LocalServer.login("13800138001", "teach123");
        // Blocking from the profile screen puts the account on the blacklist that the settings
        // screen lists.
        click(Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("identify", "13900139003"))
                .setup().get(), R.id.btn_black);
        click(settings(), R.id.riv_item_4);
        RecyclerView list = next(BlackListActivity.class).get().findViewById(R.id.rv_list);
        // The list must hold exactly one row, the blocked account.
        View row = row(list, 1, 0);
        assertEquals("13900139003", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
        click(row);
        toast("已移出黑名单");
        // Clicking the row removes it, and the adapter's data becomes empty.
        assertTrue(data(list).isEmpty());
    }

    @Test
    public void messageSoundSwitchStored() throws Exception {
        LocalServer.login("13900139003", "study123");
        click(settings(), R.id.riv_item_5);
        Switch sound = sound(next(MessageNotifySettingActivity.class).get());
        assertTrue(sound.isChecked());
        // Switching off stores a boolean false, and a new screen reads it back as unchecked.
        click(sound);
        assertEquals(false, prefs().get("SHOW_MSG_VOICE"));
        assertFalse(sound(Robolectric.buildActivity(MessageNotifySettingActivity.class).setup().get()).isChecked());
    }

    @Test
    public void imMessageNotifiedWithSoundAsSwitchedAndNotAfterLogout() throws Exception {
        LocalServer.login("13900139003", "study123");
        // With the switch on, the notification's channel carries the default notification sound.
        Uri ring = Settings.System.DEFAULT_NOTIFICATION_URI;
        assertEquals(Arrays.asList("13800138001", "明天交作业", ring), message("明天交作业"));
        click(settings(), R.id.riv_item_5);
        click(sound(next(MessageNotifySettingActivity.class).get()));
        // With the switch off, the channel has no sound.
        assertEquals(Arrays.asList("13800138001", "记得带书", null), message("记得带书"));
        logout();
        // The notification at index 0 still holds the previous text, so nothing was posted for the
        // message received after logout.
        assertEquals("记得带书", message("退出后").get(1));
        LocalServer.login("13900139003", "study123");
        // Logout keeps only three keys, so the stored switch is gone. After logging in again, the
        // default (sound on) is back.
        assertEquals(Arrays.asList("13800138001", "又登录了", ring), message("又登录了"));
    }

    @Test
    public void dateRowsOpenedAndClosedKeepTheirDate() throws Exception {
        LocalServer.login("13900139003", "study123");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        click(info, R.id.riv_item_3);
        // Opening a date row and dismissing it without a change leaves the loaded date. The two
        // screens show dates in different forms, padded and unpadded.
        dialog().dismiss();
        assertEquals("2010-09-01", text(info, R.id.tv_item_3));
        SAuthActivity auth = Robolectric.buildActivity(SAuthActivity.class).setup().get();
        click(auth, R.id.riv_item_4);
        dialog().dismiss();
        assertEquals("2023-9-1", text(auth, R.id.tv_item_4));
    }

    @Test
    public void feedbackLengthCheckedThenSent() throws Exception {
        LocalServer.login("13900139003", "study123");
        click(myTab().get(), R.id.riv_feed);
        FeedActivity feed = next(FeedActivity.class).get();
        // new char[201] holds 201 NUL characters, and each becomes the same letter. The text is
        // one over the limit, so the counter reads "201/200".
        type(feed, R.id.et_content, new String(new char[201]).replace('\0', '慢'));
        assertEquals("201/200", text(feed, R.id.tv_hint));
        click(feed, R.id.btn_save);
        toast("超过最大文字数量");
        type(feed, R.id.et_content, "视频加载有点慢");
        click(feed, R.id.btn_save);
        // The success toast comes after the server answers off the main thread, so it is waited
        // for rather than read at once.
        waitToast("提交成功，感谢您的反馈");
        waitFinish(feed);
    }

    @Test
    public void aboutVersionTermsUpdateDownloadAndInstall() throws Exception {
        click(myTab().get(), R.id.riv_about);
        AboutActivity about = next(AboutActivity.class).get();
        assertEquals("当前版本1.0", text(about, R.id.tv_version));
        click(about, R.id.tv_info);
        // The terms link opens the shared web screen on the rich text page with types=2, built
        // from the server's base URL.
        assertEquals(server.baseUrl() + "eduRichtext/showRichtext?types=2", shadowOf((WebView) next(
                BaseWebViewActivity.class).get().findViewById(R.id.web_base)).getLastLoadedUrl());

        // Robolectric runs no bound service itself: FileDownloader's own service is handed to its binding.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Any bind to the downloader's service component now receives this service's binder, so
        // downloads run inside the test.
        app().setComponentNameAndServiceForBindService(
                new ComponentName(about, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        MaterialDialog prompt = updatePrompt(about);
        assertEquals("1. 优化视频播放2. 修复已知问题", prompt.getContentView().getText().toString());
        // Confirming the prompt starts the download and shows a progress dialog.
        click(prompt.getActionButton(DialogAction.POSITIVE));
        MaterialDialog progress = (MaterialDialog) dialog();
        assertEquals("下载中", progress.getContentView().getText().toString());
        // The installer is only started after the download completes, and by then the progress
        // dialog is closed.
        Intent install = started();
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("app-latest.apk", install.getData().getLastPathSegment());
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath(), "apk/app-latest.apk");
        // An APK is a zip archive, so the saved file begins with "PK".
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "US-ASCII"));

        // 取消 on the progress dialog stops the download and no installer opens: this update comes from a
        // server that holds the rest of the file back until 取消 has been pressed (and the file kept is gone).
        assertTrue(apk.delete());
        // Releasing this latch lets the held-back apk response finish.
        final CountDownLatch cancelled = new CountDownLatch(1);
        // The handler answers both the update check and the apk. It sends and flushes the first
        // two bytes of each body at once, then writes the rest after the latch.
        HttpServer held = answerWith(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean apk = exchange.getRequestURI().getPath().endsWith(".apk");
                // The check answer offers version "2", and its appUrl points at the apk path on
                // ApiClient's base URL.
                byte[] body = (apk ? "PK.." : "{\"errorCode\":1,\"msg\":\"\",\"data\":{\"versionNumber\":\"2\","
                        + "\"content\":\"\",\"appUrl\":\"" + ApiClient.getBaseUrl() + "files/app-latest.apk\"}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, 2);
                exchange.getResponseBody().flush();
                try {
                    // The check waits 0 seconds, so its JSON completes at once. The apk waits for
                    // the latch, or 10 seconds at most.
                    cancelled.await(apk ? 10 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The rest of the body is written only after 取消 has released the latch, or after
                // the timeout.
                exchange.getResponseBody().write(body, 2, body.length - 2);
                exchange.close();
            }
        });
        try {
            click(updatePrompt(about).getActionButton(DialogAction.POSITIVE));
            // The running task is read from the activity's downloadTask field, so its status can
            // be watched.
            final BaseDownloadTask task = ReflectionHelpers.getField(about, "downloadTask");
            // Waiting for the connected or progress state makes 取消 land in the middle of the
            // download.
            LocalServer.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return task.getStatus() == FileDownloadStatus.connected || task.getStatus() == FileDownloadStatus.progress;
                }
            });
            click(((MaterialDialog) dialog()).getActionButton(DialogAction.NEGATIVE));
            // Releasing the latch lets the handler thread finish its response.
            cancelled.countDown();
            settle(1000);
            // The cancel leaves the task paused rather than completed.
            assertEquals(FileDownloadStatus.paused, task.getStatus());
            // No installer intent was queued.
            assertNull(app().peekNextStartedActivity());
        } finally {
            // restore runs in finally, so it happens even when an assertion above fails.
            restore(held);
        }
    }

    /**
     * The update check is answered off the main thread. The prompt is therefore awaited until a
     * MaterialDialog is showing.
     */
    private static MaterialDialog updatePrompt(AboutActivity about) throws Exception {
        click(about, R.id.riv_item_update);
        LocalServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog() instanceof MaterialDialog && dialog().isShowing();
            }
        });
        return (MaterialDialog) dialog();
    }

    @Test
    public void hotlineAsksCallPermissionConfirmsAndCalls() throws Exception {
        final MainActivity tab = myTab().get();
        click(tab, R.id.riv_tel);
        // The tab asks for the call permission, and the wait ends once Robolectric has recorded
        // the request.
        LocalServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(tab).getLastRequestedPermission() != null;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(tab).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        app().grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests. The test grants the permission, then
        // hands the granted result to the activity itself.
        tab.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        confirm("是否立即拨打咨询热线？");
        // Only after 确定 is a call intent started, dialing the hotline number directly.
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    /**
     * Settings is reached through the my tab, and its screen is built from the intent the click
     * started.
     */
    private static SettingsActivity settings() throws Exception {
        click(myTab().get(), R.id.riv_settings);
        return next(SettingsActivity.class).get();
    }

    /** Hands a text message from 13800138001 to the IM stand-in; the notification shown: title, text, sound. */
    private static List<Object> message(String text) {
        TIMMessage msg = new TIMMessage();
        msg.setSender("13800138001");
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        // The message goes in as one new-message batch, the same path received IM messages take.
        MessageEvent.getInstance().onNewMessages(Collections.singletonList(msg));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 is taken. In these tests it holds the latest message's text.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The sound is read from the channel the notification was posted on, not from the
        // notification, so it is null when that channel has none.
        return Arrays.asList(shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT),
                manager.getNotificationChannel(shown.getChannelId()).getSound());
    }

    /**
     * The switch is the second child of the show_msg row.
     */
    private static Switch sound(MessageNotifySettingActivity activity) {
        return (Switch) ((ViewGroup) activity.findViewById(R.id.show_msg)).getChildAt(1);
    }
}
