/*
 * Same build-up as BaseMVPActivity, but tied to the fragment's view rather than to the fragment.
 * onCreateView makes a new BaseView and binds the freshly inflated layout each time the view is
 * created. onDestroyView drops that view's requests, detaches the presenter and unbinds. Because
 * cleanup follows the view, a fragment that is only hidden keeps its requests running.
 */
package com.selvatro.sample.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.net.ApiService;
import com.selvatro.sample.utils.MPermissionUtils;

import rx.Observable;

/**
 * A tab: inflates getLayoutId into mView, binds it, then initViewsAndPresenter and processLogics,
 * with the same helpers as BaseMVPActivity.
 */
public abstract class BaseMVPFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;
    protected View mView;
    private BaseView mBaseView;
    private Unbinder mUnbinder;
    private BasePresenterImpl mPresenter;

    protected abstract int getLayoutId();

    protected abstract BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState);

    protected abstract void processLogics(Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Filled here, so mActivity is null until the first onCreateView.
        mActivity = getActivity();
        mBaseView = new BaseView(mActivity);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        // Fields are looked up in the inflated layout, not in the activity's.
        mUnbinder = ButterKnife.bind(this, mView);
        // Runs after binding, so subclasses can use bound views here; a null presenter is allowed.
        mPresenter = initViewsAndPresenter(savedInstanceState);
        processLogics(savedInstanceState);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Cleanup on view destruction matches the per-view BaseView created in onCreateView.
        mBaseView.destroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same hand-off as BaseActivity, with the host activity in place of this.
        MPermissionUtils.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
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

    protected void showProgressDialog() {
        mBaseView.showProgressDialog();
    }

    protected void dismissProgressDialog() {
        mBaseView.dismissProgressDialog();
    }

    protected void showToastError(String msg) {
        mBaseView.showToast(msg);
    }

    protected void showToastNormal(String msg) {
        mBaseView.showToast(msg);
    }

    protected void showDialogCancel(String title, String msg, DialogInterface.OnClickListener listener) {
        // Both buttons are shown and the dialog is cancelable, so back or a touch outside closes
        // it without calling the listener.
        mBaseView.showDialog(title, msg, listener, true, true);
    }
}
