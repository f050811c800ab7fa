package com.selvatro.sample.base;

/**
 * The view side of a presenter.
 */
public interface IBasePresenter {
}
