// Stand-in for the Tencent IM demo's profile view interface (IM SDK not served here).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public interface FriendInfoView {
    void showUserInfo(List<TIMUserProfile> users);
}
