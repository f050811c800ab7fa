// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): a callback with a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
