/*
 * Helpers shared by the my-tab tests, acting as a person would: clicking, typing, choosing from
 * dialogs and picking pictures. They also read back view texts, the latest dialog and toast,
 * started intents and the "share_data" preferences. Each click idles the main looper, so work
 * posted on the main thread runs before the next step. Helpers that depend on answers from other
 * threads poll through waitUntil. A screen opened by a click is taken from the started-activity
 * queue and built with that intent, so tests follow the app's own navigation.
 */
package com.selvatro.sample.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvatro.sample.LocalServer;
import com.selvatro.sample.MainActivity;
import com.selvatro.sample.R;
import com.selvatro.sample.service.CodeTimerService;
import com.selvatro.sample.ui.my.ui.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps a person takes in the my tab's jobs, against one API server per test class.
 */
abstract class MyTabSteps extends LocalServer {

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts recorded during MainActivity's setup are dropped. The next started() then sees only
     * what the tab opens.
     */
    static ActivityController<MainActivity> myTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        app().clearNextStartedActivities();
        click(main.get(), R.id.tv_tab_my);
        return main;
    }

    static void idle() {
        // Runs the main-thread tasks due now. Delayed ones wait for idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // Idling after the click runs whatever it posted, such as dialogs or list updates, before
        // the caller looks.
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Map<String, ?> prefs() {
        // The app stores its user in the private "share_data" file. getAll returns every stored
        // key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).getAll();
    }

    static List<String> texts(Activity activity, int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = text(activity, ids[i]);
        }
        return Arrays.asList(out);
    }

    /**
     * A key that is not stored gives null at its place in the list.
     */
    static List<Object> prefs(String... keys) {
        Object[] out = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            out[i] = prefs().get(keys[i]);
        }
        return Arrays.asList(out);
    }

    static Dialog dialog() {
        // The latest dialog created may already be dismissed, so callers that need an open one
        // also check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    static void toast(String expected) {
        // Only the most recent toast is compared.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the text (no activity: the latest toast). */
    static void until(final Activity activity, final int id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no activity the id is ignored, which is why waitToast passes -1.
                return expected.equals(activity == null ? ShadowToast.getTextOfLatestToast() : text(activity, id));
            }
        });
    }

    static void waitToast(String expected) throws Exception {
        until(null, -1, expected);
    }

    /**
     * Waits until an activity start is queued, then takes it from the queue, so each call consumes
     * one start.
     */
    static Intent started() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().peekNextStartedActivity() != null;
            }
        });
        return app().getNextStartedActivity();
    }

    /** Builds the next screen started, a cls. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
        // The started intent is used to build the screen, which is then set up through resume.
        return Robolectric.buildActivity(cls, opens(started(), cls)).setup();
    }

    /** Waits for the list's rows; the row at position, scrolled into view. */
    static View row(RecyclerView list, int rows, int position) throws Exception {
        // After the wait, the list scrolls and idles so the row is laid out. Without that, the
        // view holder at the position would be null.
        waitCount(list, rows).scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void choose(int position) {
        RecyclerView items = ((MaterialDialog) dialog()).getRecyclerView();
        // Idling lays out the dialog's rows before the holder at position is looked up.
        idle();
        click(items.findViewHolderForAdapterPosition(position).itemView);
    }

    static void input(String text) {
        // The input dialog's text is set, then its positive button accepts it.
        MaterialDialog dialog = (MaterialDialog) dialog();
        dialog.getInputEditText().setText(text);
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** Waits for a dialog with 确定 (not a progress dialog), checks its message and presses 确定. */
    static void confirm(String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly.
                return dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog) && dialog().isShowing();
            }
        });
        // The confirm dialog's text sits in the platform message view.
        assertEquals(message, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The code the server texted to the phone for this request type (what a person reads in the message). */
    static String code(final String phone, final int type) throws Exception {
        // The server records each code it sends, keyed by phone and request type. The wait ends
        // once one exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.codeSent(phone, type) != null;
            }
        });
        return server.codeSent(phone, type);
    }

    static ServiceController<CodeTimerService> timer() {
        Intent intent = app().getNextStartedService();
        // The next started service must be CodeTimerService. It is then built with that intent,
        // created, and given one start command (flags 0, start id 1).
        assertEquals(CodeTimerService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(CodeTimerService.class, intent).create().startCommand(0, 1);
    }

    /** Logs out through the my tab's settings. */
    static void logout() throws Exception {
        click(myTab().get(), R.id.riv_settings);
        click(next(SettingsActivity.class).get(), R.id.btn_save);
        // Logout only happens after the confirm dialog is accepted.
        confirm("确定 要退出登录吗？");
    }

    /** Answers the image picker the screen opened with a picture from the server. */
    static void pick(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = new URL(server.baseUrl() + "files/" + name).openStream()) {
            // Files.copy refuses to overwrite, so each picture name can be copied once per cache
            // directory.
            Files.copy(in, file.toPath());
        }
        pickImage(activity, file);
    }
}
