/*
 * Walks the account screens from the my tab against the local API server: login, register,
 * forgotten password, change phone and change password. Most flows first feed checks() a run of
 * field entries and the toast each submit must raise, which pins down the order of the screen's
 * own validations. Then comes a value only the server rejects, then the accepted one, after which
 * the screen must finish. Verification codes come from code() for the phone that asked, and
 * results are read back through prefs() or by logging in again with the new details.
 */
package com.selvatro.sample.ui.my;

import android.app.Activity;
import android.widget.Button;

import com.selvatro.sample.LocalServer;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.my.ui.GetPwdActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.ui.my.ui.RegActivity;
import com.selvatro.sample.ui.my.ui.SettingsActivity;
import com.selvatro.sample.ui.my.ui.UpdatePhoneActivity;
import com.selvatro.sample.ui.my.ui.UpdatePwdActivity;
import com.tencent.imsdk.TIMManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login, register, forgotten password, change phone and change password from the launcher against the
 * local API server, with the checks and the code rule they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends MyTabSteps {

    @Test
    public void loginChecksThenStoresProfileAndLogsIntoIm() throws Exception {
        // The manufacturer is set and registeredAppId cleared, so the assertion on registeredAppId
        // at the end can pass only if this login registers again.
        ShadowBuild.setManufacturer("Xiaomi");
        MiPushClient.registeredAppId = null;
        click(myTab().get(), R.id.rl_info);
        LoginActivity login = next(LoginActivity.class).get();
        // Four steps: an empty submit, a ten-digit phone, the phone padded with spaces, which
        // passes the phone check, and a five-character password, which fails the 6-12 rule.
        checks(login, R.id.btn_login,
                0, "", "您还未输入手机号码",
                R.id.et_phone, "1380013800", "请输入正确的手机号码",
                R.id.et_phone, " 13800138001 ", "您还未输入密码",
                R.id.et_pwd, "teach", "请输入6-12位密码，字母数字");
        // A well-formed but wrong password reaches the server, which answers with an error toast
        // and leaves the screen open.
        type(login, R.id.et_pwd, "teach124");
        click(login, R.id.btn_login);
        waitToast("密码错误");
        type(login, R.id.et_pwd, "teach123");
        click(login, R.id.btn_login);
        waitFinish(login);
        toast("登录成功");

        String files = server.baseUrl() + "files/";
        // Values and keys pair up by position: fourteen stored profile entries, with image paths
        // built from the server's base URL.
        assertEquals(Arrays.<Object>asList(1, 1, 0, 150, "1", "2", "", "", "2", "", "13800138001", files + "avatar-1.png",
                files + "idcard-1.png", files + "teacher-1.png"), prefs("USER_ID", "USER_STATE", "USER_IS_VIP",
                "USER_INTEGRAL", "USER_SCHOOL_ID", "USER_T_SUB_ID", "USER_S_GRADE_ID", "USER_S_STATUS", "USER_SEX",
                "USER_VIP_ENDTIME", "USER_PHONE", "USER_HEAD_IMG", "USER_T_CRAD_IMG", "USER_T_AUTH_IMG"));
        // The IM login user is the phone number that logged in.
        assertEquals("13800138001", TIMManager.getInstance().getLoginUser());
        assertEquals("YOUR_MI_APP_ID", MiPushClient.registeredAppId);
    }

    @Test
    public void kickedOutKeepsOnlyThePhone() throws Exception {
        LocalServer.login("13800138001", "teach123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // onError is called directly with the code this test uses for a forced logout, and the
        // screen shows the kick-out string.
        login.onError(6208, "kicked out");
        toast(login.getString(R.string.kick_logout));
        // Exactly three entries remain: the phone, kept, and the two IM keys, emptied.
        assertEquals(3, prefs().size());
        assertEquals(Arrays.asList("13800138001", "", ""), prefs("USER_PHONE", "TIM_U_ID", "TIM_U_USERSIG"));
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void registerChecksInOrderThenCodeCountdownAndRequest() throws Exception {
        click(myTab().get(), R.id.rl_info);
        ActivityController<LoginActivity> login = next(LoginActivity.class);
        click(login.get(), R.id.btn_reg);
        RegActivity reg = next(RegActivity.class).get();
        type(reg, R.id.et_phone, "13600136005");
        click(reg, R.id.btn_code);
        // code() supplies the code issued for this phone, so the test can type both a wrong and
        // the right one.
        String code = code("13600136005", 1);
        countdown(reg);
        // The code goes to the phone alone: the screen holds no copy of it, and the server checks it.
        for (Field field : RegActivity.class.getDeclaredFields()) {
            // setAccessible lets the loop read private fields as well.
            field.setAccessible(true);
            assertNotEquals(code, field.get(reg));
        }
        // Eight steps; code+"1" passes the screen's own checks, since the next message concerns
        // the password, so only the server rejects it below.
        checks(reg, R.id.btn_submit,
                R.id.et_phone, "", "您还未输入手机号码",
                R.id.et_phone, "136001360", "请输入正确的手机号码",
                R.id.et_phone, "13600136005", "请输入验证码",
                R.id.et_code, code + "1", "您还未输入密码",
                R.id.et_pwd, "abc-123", "请输入6-12位密码，字母数字",
                R.id.et_pwd, "abc123", "请输入确认密码",
                R.id.et_pwd2, "abc124", "两次密码输入不一致",
                R.id.et_pwd2, "abc123", "请选择注册的身份");
        // Choosing the role clears the last local check, so this submit reaches the server
        // carrying the wrong code.
        click(reg, R.id.rb_s);
        click(reg, R.id.btn_submit);
        waitToast("验证码不正确");
        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_submit);
        waitFinish(reg);
        toast("注册成功，请登录");

        // The login controller stayed open beneath RegActivity; after pausing and resuming it, its
        // phone field must hold the newly registered number.
        login.pause().resume();
        assertEquals("13600136005", text(login.get(), R.id.et_phone));
        type(login.get(), R.id.et_pwd, "abc123");
        click(login.get(), R.id.btn_login);
        waitFinish(login.get());
        // USER_STATE reads 2 for this account, where the first login test stored 1.
        assertEquals(2, prefs().get("USER_STATE"));
    }

    @Test
    public void forgottenPasswordWithCodeSetsNewOne() throws Exception {
        click(myTab().get(), R.id.rl_info);
        click(next(LoginActivity.class).get(), R.id.tv_get_pwd);
        GetPwdActivity get = next(GetPwdActivity.class).get();
        type(get, R.id.et_phone, "13900139003");
        click(get, R.id.btn_code);
        // The code is typed before any time passes, so the countdown below still starts from its
        // first value.
        type(get, R.id.et_code, code("13900139003", 2));
        Button button = get.findViewById(R.id.btn_code);
        timer();
        // Three seconds taken from 60 leaves 57 on the button.
        idleFor(3);
        assertEquals("57秒后重发", button.getText().toString());

        type(get, R.id.et_pwd, "study789");
        type(get, R.id.et_pwd2, "study789");
        click(get, R.id.btn_submit);
        waitFinish(get);
        toast("密码重置成功，请登录");
        LocalServer.login("13900139003", "study789");
        assertEquals(3, prefs().get("USER_ID"));
    }

    @Test
    public void changePhoneCountsDownAndChecksTheServersCode() throws Exception {
        LocalServer.login("13700137004", "study456");
        click(myTab().get(), R.id.riv_settings);
        click(next(SettingsActivity.class).get(), R.id.riv_item_2);
        UpdatePhoneActivity update = next(UpdatePhoneActivity.class).get();
        type(update, R.id.et_phone_old, "13700137004");
        type(update, R.id.et_pwd, "study456");
        type(update, R.id.et_phone_new, "13500135006");
        click(update, R.id.btn_code);
        String code = code("13500135006", 3);
        countdown(update);

        // Picks a six-digit value that cannot equal the real code, so the server is sure to reject
        // it.
        type(update, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(update, R.id.btn_save);
        waitToast("验证码不正确");
        type(update, R.id.et_code, code);
        click(update, R.id.btn_save);
        waitFinish(update);
        toast("手机号更换成功");
        assertEquals("13500135006", prefs().get("USER_PHONE"));
        LocalServer.login("13500135006", "study456");
        assertEquals(4, prefs().get("USER_ID"));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        LocalServer.login("13800138002", "teach456");
        click(myTab().get(), R.id.riv_settings);
        click(next(SettingsActivity.class).get(), R.id.riv_item_1);
        UpdatePwdActivity update = next(UpdatePwdActivity.class).get();
        // The first step types nothing; the wrong old password then passes locally and is caught
        // only by the server below.
        checks(update, R.id.btn_submit,
                0, "", "请输入原密码",
                R.id.et_old_pwd, "teach000", "您还未输入密码",
                R.id.et_pwd, "teach789", "请输入确认密码",
                R.id.et_pwd2, "teach788", "两次密码输入不一致");
        type(update, R.id.et_pwd2, "teach789");
        click(update, R.id.btn_submit);
        waitToast("原密码错误");
        type(update, R.id.et_old_pwd, "teach456");
        click(update, R.id.btn_submit);
        waitFinish(update);
        toast("密码修改成功");
        LocalServer.login("13800138002", "teach789");
        assertEquals(2, prefs().get("USER_ID"));
    }

    /** Field id (0: none), text, then the message the button shows; step after step. */
    private static void checks(Activity activity, int button, Object... steps) {
        // Steps come in threes, so steps.length must be a multiple of 3; each round types if the
        // id is nonzero, submits, then expects its toast.
        for (int i = 0; i < steps.length; i += 3) {
            // A zero id submits the form as it stands, as the first, empty check does.
            if ((Integer) steps[i] != 0) {
                type(activity, (Integer) steps[i], (String) steps[i + 1]);
            }
            click(activity, button);
            // Text typed in one step stays in its field for the later ones, so each step adds only
            // the next missing or wrong value.
            toast((String) steps[i + 2]);
        }
    }

    /** The code button counts down from 60 with the looper's clock, then comes back. */
    private static void countdown(Activity activity) {
        Button button = activity.findViewById(R.id.btn_code);
        // The button is disabled as soon as the code is requested.
        assertFalse(button.isEnabled());
        timer();
        idle();
        assertEquals("60秒后重发", button.getText().toString());
        // One second takes it to 59; 59 more, 60 in all, ends the countdown and enables the button
        // again.
        idleFor(1);
        assertEquals("59秒后重发", button.getText().toString());
        idleFor(59);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
