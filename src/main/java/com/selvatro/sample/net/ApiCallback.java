package com.selvatro.sample.net;

/**
 * Result of one request started with addSubscription: onSuccess or onFailure, then onFinish, all on
 * the main thread.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();
}
