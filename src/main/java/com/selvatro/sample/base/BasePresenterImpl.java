package com.selvatro.sample.base;

/**
 * Holds the view a presenter reports to, from attachView until detachView.
 */
public class BasePresenterImpl<V extends IBasePresenter> {

    protected V mvpView;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        this.mvpView = null;
    }
}
