/*
 * Presenter that passes the ITestPresenter view given to its constructor to attachView from
 * BasePresenterImpl.
 */
package com.selvatro.sample.ui.test.presenter;

import com.selvatro.sample.base.BasePresenterImpl;

public class TestPresenterImpl extends BasePresenterImpl<ITestPresenter> {
    //view 和presenter建立连接
    public TestPresenterImpl(ITestPresenter view) {
        attachView(view);
    }

    public void loadDataByRetrofitRxjava(String cityId) {
    }
}
