/*
 * Per-screen helper owned by BaseMVPActivity or BaseMVPFragment. It runs Retrofit observables off
 * the main thread and turns their events into ApiCallback calls. Each subscription goes into one
 * CompositeSubscription, so destroy can cancel them all together with the progress dialog.
 */
package com.selvatro.sample.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.net.ApiClient;
import com.selvatro.sample.net.ApiService;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * What BaseMVPActivity and BaseMVPFragment share: requests, opening screens, the progress dialog,
 * toasts and dialogs, for one screen.
 */
class BaseView {

    private final Activity activity;
    /**
     * Once unsubscribed, RxJava unsubscribes anything added later at once, so requests started
     * after destroy never report.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ProgressDialog progressDialog;

    BaseView(Activity activity) {
        this.activity = activity;
    }

    ApiService apiService() {
        // Asked for on each call, so a changed base address applies to the next request.
        return ApiClient.getApiService();
    }

    /**
     * Runs the request on a background thread and reports on the main thread; the screen's
     * requests are dropped when it goes.
     */
    <T> void addSubscription(Observable<T> observable, final ApiCallback<T> callback) {
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onNext(T model) {
                        // A Retrofit observable emits one body and then completes, so onSuccess is
                        // followed by onFinish from onCompleted.
                        callback.onSuccess(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg;
                        if (e instanceof HttpException) {
                            // Retrofit raises HttpException for a non-2xx status; the status goes
                            // into the text, for example 500.
                            msg = "服务器错误（" + ((HttpException) e).code() + "）";
                        } else if (e instanceof IOException) {
                            // Covers connection, lookup and timeout failures.
                            msg = "网络连接失败，请稍后重试";
                        } else {
                            // valueOf turns a null message into the text "null" instead of
                            // throwing.
                            msg = String.valueOf(e.getMessage());
                        }
                        callback.onFailure(msg);
                        // onFinish follows onFailure as well, so callers can end their loading
                        // state in one place.
                        callback.onFinish();
                    }

                    @Override
                    public void onCompleted() {
                        callback.onFinish();
                    }
                }));
    }

    void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    void destroy() {
        // Cancelling first stops callbacks from touching the screen, and the dialog is then closed
        // before its window goes away.
        subscriptions.unsubscribe();
        dismissProgressDialog();
    }

    void showProgressDialog() {
        // Built once and then reused; setCancelable(false) keeps back from closing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("加载中...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    void dismissProgressDialog() {
        // Dismisses only while showing, so calling it twice, or before any show, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    void showDialog(String title, String msg, DialogInterface.OnClickListener ok, boolean cancel, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton("确定", ok);
        if (cancel) {
            // A null listener still closes the dialog and does nothing else.
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }
}
