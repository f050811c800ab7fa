/*
 * Callback contract a view implements to receive TestBeans data or an error message.
 */
package com.selvatro.sample.ui.test.presenter;

import com.selvatro.sample.base.IBasePresenter;
import com.selvatro.sample.ui.test.beans.TestBeans;

public interface ITestPresenter extends IBasePresenter {
    void getDataSuccess(TestBeans bean);
    void getDataFail(String error_msg);
}
