/*
 * Tests the add-question screen end to end against the local API server. openAdd logs a student
 * in, opens the ask tab and starts the add screen from the tab's add button. pickGrade and
 * pickSubject fill the two choices, through a grade activity and a subject dialog. submitAndReturn
 * sends the question, waits for the screen to close and reads the newest entry of the ask tab's
 * first list. The checks use toasts, hint texts and the list adapter's data, not server calls.
 */
package com.selvatro.sample.ui.ask.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.selvatro.sample.LocalServer;
import com.selvatro.sample.R;
import com.selvatro.sample.ui.ask.adapter.ImagePickerAdapter;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.my.ui.SelectGradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.selvatro.sample.ui.ask.ui.AskFragmentTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A student asks a question from the ask tab, with text only or with an image. */
@RunWith(RobolectricTestRunner.class)
public class AddAskActivityTest extends LocalServer {

    /**
     * Set by openAdd and read by submitAndReturn; the list the new question must appear in.
     */
    private AskFragment ask;
    /**
     * The screen under test; every helper except addImage works on it, so openAdd must run first.
     */
    private AddAskActivity add;

    @Test
    public void textQuestionIsSavedAndListed() throws Exception {
        openAdd();
        pickGrade();
        pickSubject();
        ((EditText) add.findViewById(R.id.et_content)).setText("二次根式怎么化简？");
        // The hint counts typed characters against 200: the nine characters typed above give
        // "9/200".
        assertEquals("9/200", text(add, R.id.tv_hint));
        AskListBean.DataBean.ListBean newest = submitAndReturn("二次根式怎么化简？");
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        // Grade and subject come from pickGrade and pickSubject, and the name from the logged-in
        // student account.
        assertEquals("初二·数学", newest.getGradeName() + "·" + newest.getSubjectName());
        assertEquals("王小明", newest.getName());
    }

    @Test
    public void checksInOrder() throws Exception {
        openAdd();
        // With nothing typed, the empty-content check comes before the grade and subject checks.
        assertEquals("比如输入文字", submit());
        ((EditText) add.findViewById(R.id.et_content)).setText(new String(new char[201]).replace('\0', '问'));
        assertEquals("201/200", text(add, R.id.tv_hint));
        assertEquals("超过最大文字数量", submit());
        ((EditText) add.findViewById(R.id.et_content)).setText("问题");
        assertEquals("请选择年级", submit());
        pickGrade();
        assertEquals("请选择科目", submit());
        // No failed check closes the screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void questionWithImageIsUploadedAndListed() throws Exception {
        openAdd();
        pickGrade();
        pickSubject();
        ((EditText) add.findViewById(R.id.et_content)).setText("这个图形的面积怎么算？");
        RecyclerView images = add.findViewById(R.id.rv_list);
        addImage(add, images);
        // The count is 1 both here and after deletion: with an image chosen no add cell is shown,
        // and without one the add cell alone is.
        assertEquals(1, images.getAdapter().getItemCount());
        // the chosen image opens the preview at its index; deleting it there brings the add cell back
        images.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(add).getNextStartedActivityForResult();
        // The only image sits at index 0, and -1 would mean the extra was missing.
        assertEquals(0, opens(preview.intent, ImagePreviewDelActivity.class).getIntExtra("selected_image_position", -1));
        ImagePreviewDelActivity del = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview.intent).setup().get();
        clickText(del.getWindow().getDecorView(), "删除");
        // Robolectric does not deliver results by itself; this hands the preview's result code and
        // intent back to the add screen.
        shadowOf(add).receiveResult(preview.intent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertTrue(((ImagePickerAdapter) images.getAdapter()).getImages().isEmpty());
        assertEquals(1, images.getAdapter().getItemCount());
        addImage(add, images);
        AskListBean.DataBean.ListBean newest = submitAndReturn("这个图形的面积怎么算？");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String url = newest.getImgUrl().get(0).getImgUrl();
        // \Q and \E quote the base URL so its dots are literal; the stored name ends in .jpg
        // although a PNG was picked.
        assertTrue(url, url.matches("\\Q" + server.baseUrl() + "\\Efiles/upload/\\d+-compress_.*\\.jpg"));
        RecyclerView all = AskFragmentTest.list(ask, 0);
        // The newest question is at position 0, and its row shows the image view.
        assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.iv_item_img).getVisibility());
    }

    /** The add cell, "from the album", and the picker's answer: a real PNG in the app's files dir. */
    static void addImage(android.app.Activity screen, RecyclerView images) throws Exception {
        // With no image chosen the first cell is the add cell, whose click opens the source
        // dialog.
        click(screen, images.getChildAt(0));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        File png = new File(screen.getFilesDir(), "picked.png");
        // A 300×200 RGB image of all-zero pixels, written as a valid PNG so the app can decode and
        // compress it.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        pickImage(screen, png);
    }

    private void openAdd() throws Exception {
        // The add button is visible only for a student account, so login must happen before askTab
        // builds the launcher.
        login("13900139003", "study123");
        ask = AskFragmentTest.askTab();
        // click answers the intent the add button started; building that intent opens the screen
        // as the app would.
        add = Robolectric.buildActivity(AddAskActivity.class, AskFragmentTest.click(ask, R.id.iv_add)).setup().get();
    }

    private void pickGrade() throws Exception {
        SelectGradeActivity grades = Robolectric.buildActivity(SelectGradeActivity.class,
                click(add, add.findViewById(R.id.riv_item_1))).setup().get();
        // The three grade rows load from the server, and the clicked text must be shown before
        // clickText can find it.
        waitCount((RecyclerView) grades.findViewById(R.id.rv_list), 3);
        clickText(grades.getWindow().getDecorView(), "初二");
        assertEquals("初二", text(add, R.id.tv_item_1));
        // The choice reaches the add screen without the test delivering any result, and the grade
        // screen closes itself.
        assertTrue(grades.isFinishing());
    }

    private void pickSubject() throws Exception {
        click(add, add.findViewById(R.id.riv_item_2));
        // The subject picker is a dialog over the add screen, not an activity.
        Dialog subjects = ShadowDialog.getLatestDialog();
        waitCount((RecyclerView) subjects.findViewById(R.id.rv_list), 6);
        clickText(subjects.getWindow().getDecorView(), "数学");
        assertEquals("数学", text(add, R.id.tv_item_2));
    }

    private String submit() {
        click(add, add.findViewById(R.id.btn_submit));
        // Each check reports by toast, so the latest toast text is the outcome.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Submits, waits until the screen closes, goes back to the ask tab and answers its newest question. */
    private AskListBean.DataBean.ListBean submitAndReturn(final String content) throws Exception {
        submit();
        // The screen closes only after the server has answered the save.
        waitFinish(add);
        // Pausing and resuming the launcher stands in for coming back from the closed screen; the
        // wait below relies on it to bring the new question into the list.
        AskFragmentTest.launcher.pause().resume();
        final RecyclerView all = AskFragmentTest.list(ask, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the reload runs the list may be empty, so content is compared to null
                // rather than calling get(0) on nothing.
                return content.equals(AskFragmentTest.items(all).isEmpty() ? null : AskFragmentTest.items(all).get(0).getContent());
            }
        });
        return AskFragmentTest.items(all).get(0);
    }
}
