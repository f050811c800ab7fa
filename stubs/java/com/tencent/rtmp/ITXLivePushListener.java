// Stand-in for the live-streaming SDK's push listener (the SDK is native and not served here).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);
}
