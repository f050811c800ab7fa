package com.selvatro.sample.tim.model;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM friends of the logged-in user.
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;

    private FriendshipInfo() {
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    /**
     * Reads the friend list each time, so a friend added or removed on another screen counts at once.
     */
    public boolean isFriend(String identify) {
        final List<String> friends = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // 未登录：没有好友
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                for (TIMUserProfile profile : profiles) {
                    friends.add(profile.getIdentifier());
                }
            }
        });
        return friends.contains(identify);
    }

    public void clear() {
        synchronized (FriendshipInfo.class) {
            instance = null;
        }
    }
}
