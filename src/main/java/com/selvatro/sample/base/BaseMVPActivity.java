/*
 * Template for screens: onCreate runs getLayoutId, view binding, initViewsAndPresenter and
 * processLogics in that order. onDestroy drops requests and the progress dialog, detaches the
 * presenter and unbinds the views. Every protected helper forwards to the one BaseView made for
 * this activity, which owns the subscriptions and dialogs.
 */
package com.selvatro.sample.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.net.ApiService;

import rx.Observable;

/**
 * A screen: sets the layout from getLayoutId, binds its views, then initViewsAndPresenter and
 * processLogics; requests through addSubscription are dropped when the screen goes.
 */
public abstract class BaseMVPActivity extends BaseActivity implements View.OnClickListener {

    private BaseView mBaseView;
    private Unbinder mUnbinder;
    private BasePresenterImpl mPresenter;

    protected abstract int getLayoutId();

    protected abstract BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState);

    protected abstract void processLogics(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout, so the helpers already work inside initViewsAndPresenter.
        mBaseView = new BaseView(this);
        setContentView(getLayoutId());
        // Binding needs the content view in place, so it follows setContentView.
        mUnbinder = ButterKnife.bind(this);
        // A null result means the screen has no presenter; onDestroy checks for that.
        mPresenter = initViewsAndPresenter(savedInstanceState);
        processLogics(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling requests first keeps callbacks from reaching the views unbound below.
        mBaseView.destroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mUnbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    protected ApiService apiService() {
        return mBaseView.apiService();
    }

    protected <T> void addSubscription(Observable<T> observable, ApiCallback<T> callback) {
        mBaseView.addSubscription(observable, callback);
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        mBaseView.openActivity(cls, bundle);
    }

    protected void finishActivity() {
        finish();
    }

    protected void showProgressDialog() {
        mBaseView.showProgressDialog();
    }

    protected void dismissProgressDialog() {
        mBaseView.dismissProgressDialog();
    }

    protected void showToastSuccess(String msg) {
        // The three toast helpers show the same short toast; only their names differ.
        mBaseView.showToast(msg);
    }

    protected void showToastError(String msg) {
        mBaseView.showToast(msg);
    }

    protected void showToastNormal(String msg) {
        mBaseView.showToast(msg);
    }

    /** A confirm dialog with 确定 and 取消. */
    protected void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // Not cancelable: back or a touch outside leaves it open, and only a button closes it.
        mBaseView.showDialog(title, msg, listener, true, false);
    }

    /** A notice with 确定 only. */
    protected void showDialogOne(String title, String msg, DialogInterface.OnClickListener listener) {
        // Same as showDialog but without the negative button.
        mBaseView.showDialog(title, msg, listener, false, false);
    }
}
