/*
 * Shows the app version and offers an update check and a terms page. Tapping update calls
 * requestByApk, which fetches the latest version and, if its number is higher than the installed
 * code, asks the user; accepting makes DownLoadAPk open a progress dialog and build a download
 * task that is then started. The task's listener moves the dialog's progress and opens the file
 * when done. downloadTask and mMaterialDialog are shared with onResume, which shows the dialog
 * again while the download runs, and onDestroy, which pauses the task.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseWebViewActivity;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.model.AppVersion;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class AboutActivity extends BaseMVPActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * Set only after the user accepts an update; stays null otherwise, which onResume and
     * onDestroy check.
     */
    private BaseDownloadTask downloadTask;

    /**
     * Set to null on completion so onResume no longer shows a finished dialog.
     */
    private MaterialDialog mMaterialDialog;

    private String apkUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        tvVersion.setText("当前版本" + AppUtils.getVersionName(mActivity));
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("关于我们");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @OnClick({R.id.riv_item_update, R.id.tv_info})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.riv_item_update:
                requestByApk();
                break;
            case R.id.tv_info:
                Bundle bundle = new Bundle();
                bundle.putString("webFrom", "url");
                bundle.putString("webTitle", "使用条款与隐私政策");
                bundle.putString("webPath", "https://app.example/school/api/eduRichtext/showRichtext?types=2");
                openActivity(BaseWebViewActivity.class, bundle);
                break;
        }
    }

    /**
     * Only an errorCode of 1 is handled; other codes and onFailure give the user no feedback.
     */
    private void requestByApk() {
        addSubscription(apiService().getVersion(), new ApiCallback<AppVersion>() {
            @Override
            public void onSuccess(final AppVersion info) {
                if (1 == info.getErrorCode()) {
                    try {
                        // versionNumber must be an integer string, e.g. "12" against installed
                        // code 11 offers the update while "11" shows the up-to-date message; a
                        // non-numeric value throws and is caught below.
                        int apkCode = Integer.valueOf(info.getData().getVersionNumber());
                        if (apkCode > AppUtils.getVersionCode(mActivity)) {
                            new MaterialDialog.Builder(mActivity)
                                    .title("发现新版本")
                                    .content(info.getData().getContent().replace("<p>", "").replace("</p>", ""))
                                    .positiveText("更新")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            apkUrl = info.getData().getAppUrl();
                                            downloadTask = DownLoadAPk(mActivity, apkUrl);
                                            // The task is null when the URL is empty, in which
                                            // case the dialog already reads "下载失败".
                                            if (downloadTask != null)
                                                downloadTask.start();
                                        }
                                    })
                                    .show();
                        } else {
                            new MaterialDialog.Builder(mActivity)
                                    .content("已经是最新版本")
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The progress dialog is shown before the URL is checked, so an empty URL leaves it open with
     * the failure text instead of starting a task.
     */
    public BaseDownloadTask DownLoadAPk(Context context, String apkUrl) {
        mMaterialDialog = new MaterialDialog.Builder(context)
                .content("下载中")
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 100)
                .cancelable(false)
                .negativeText("取消")
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FileDownloader.getImpl().pauseAll();
                    }
                })
                .show();
        BaseDownloadTask task = null;
        if (TextUtils.isEmpty(apkUrl)) {
            mMaterialDialog.setContent("下载失败");
        } else {
            String resDir = FileDownloadUtils.getDefaultSaveRootPath();
            // The file name is the URL's last path segment, e.g. ".../app-v2.apk" is saved as
            // root/apk/app-v2.apk.
            String[] split = apkUrl.split(File.separator);
            String path = resDir + File.separator + "apk" + File.separator + split[split.length - 1];
            task = FileDownloader.getImpl().create(apkUrl)
                    .setPath(path, false)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // An unknown size reports totalBytes 0, so the check avoids dividing
                            // by zero; 100L makes the product long, e.g. 5,000,000 of 20,000,000
                            // bytes gives 25.
                            if (totalBytes > 0) {
                                mMaterialDialog.setProgress((int) (soFarBytes * 100L / totalBytes));
                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            mMaterialDialog.dismiss();
                            mMaterialDialog = null;
                            File file = new File(task.getPath());
                            // Hands the downloaded file to FileUtils.openFile to install it.
                            FileUtils.openFile(file, context);//安装
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable throwable) {
                            // The dialog stays open with the failure text; there is no retry.
                            mMaterialDialog.setContent("下载失败");
                            throwable.printStackTrace();
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    });
        }
        return task;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing stops the download once the activity is gone.
        if (downloadTask != null)
            downloadTask.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress dialog again after returning to the activity, but only while the task
        // is still running.
        if (mMaterialDialog != null && downloadTask != null && downloadTask.isRunning()) {
            mMaterialDialog.show();
        }
    }
}
