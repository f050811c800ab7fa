// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): offline push settings,
// only declared by the app (MessageNotifySettingActivity keeps its sound switch in SPUtils).
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
}
