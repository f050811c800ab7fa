// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): who may add a user as friend.
package com.tencent.imsdk;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY,
    TIM_FRIEND_DENY_ANY,
    TIM_FRIEND_NEED_CONFIRM
}
