// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): the result callback.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
