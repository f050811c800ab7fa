// Stand-in for the Tencent IM SDK (native library and cloud service, not served here): profiles, friends,
// pending friend requests and blacklists, kept in memory for the process. Callbacks answer at once, on the
// caller's thread.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManager {
    /** addFriend results: friends now, or the request waits for the other user. */
    public static final int ADD_RESULT_FRIEND = 0;
    public static final int ADD_RESULT_PENDING = 1;
    public static final int ERR_ADD_SELF = 6020;
    public static final int ERR_DENY_ANY = 6021;
    public static final int ERR_IN_BLACKLIST = 6022;

    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    // identifier -> identifiers
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> pending = new HashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public static class ModifyUserProfileParam {
        private String nickname;
        private String faceUrl;
        private TIMFriendAllowType allowType;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }

        public void setAllowType(TIMFriendAllowType allowType) {
            this.allowType = allowType;
        }
    }

    /** Changes the logged-in user's profile; unset fields stay as they were. */
    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            TIMUserProfile profile = profile(me);
            if (param.nickname != null) {
                profile.nickName = param.nickname;
            }
            if (param.faceUrl != null) {
                profile.faceUrl = param.faceUrl;
            }
            if (param.allowType != null) {
                profile.allowType = param.allowType;
            }
        }
        callBack.onSuccess();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMUserProfile profile;
        synchronized (this) {
            profile = profile(me);
        }
        callBack.onSuccess(profile);
    }

    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        List<TIMUserProfile> list = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                list.add(profile(id));
            }
        }
        callBack.onSuccess(list);
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> list = new ArrayList<>();
        synchronized (this) {
            for (String id : set(friends, me)) {
                list.add(profile(id));
            }
        }
        callBack.onSuccess(list);
    }

    /**
     * Asks identify to be a friend. Allow any: friends at once. Need confirm: the request waits, unless identify
     * has already asked the logged-in user, which this answers. Deny any, or a blacklist either way: onError.
     */
    public void addFriend(String identify, TIMValueCallBack<Integer> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (me.equals(identify)) {
            callBack.onError(ERR_ADD_SELF, "cannot add yourself");
            return;
        }
        int error = 0;
        int result = ADD_RESULT_FRIEND;
        synchronized (this) {
            if (set(blacklists, me).contains(identify) || set(blacklists, identify).contains(me)) {
                error = ERR_IN_BLACKLIST;
            } else if (!set(friends, me).contains(identify) && !set(pending, identify).contains(me)) {
                TIMFriendAllowType type = profile(identify).allowType;
                if (type == TIMFriendAllowType.TIM_FRIEND_DENY_ANY) {
                    error = ERR_DENY_ANY;
                } else if (type == TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM) {
                    result = ADD_RESULT_PENDING;
                    set(pending, me).add(identify);
                }
            }
            if (error == 0 && result == ADD_RESULT_FRIEND) {
                set(pending, identify).remove(me);
                set(pending, me).remove(identify);
                set(friends, me).add(identify);
                set(friends, identify).add(me);
            }
        }
        if (error != 0) {
            callBack.onError(error, error == ERR_DENY_ANY ? "this user accepts no friend requests" : "blacklisted");
        } else {
            callBack.onSuccess(result);
        }
    }

    /** Ends the friendship on both sides. */
    public void deleteFriend(String identify, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            set(friends, me).remove(identify);
            set(friends, identify).remove(me);
        }
        callBack.onSuccess();
    }

    /** Blacklists identify, which also ends a friendship and drops requests between the two. */
    public void addBlackList(String identify, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            set(blacklists, me).add(identify);
            set(friends, me).remove(identify);
            set(friends, identify).remove(me);
            set(pending, me).remove(identify);
            set(pending, identify).remove(me);
        }
        callBack.onSuccess();
    }

    public void delBlackList(String identify, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            set(blacklists, me).remove(identify);
        }
        callBack.onSuccess();
    }

    public void getBlackList(TIMValueCallBack<List<String>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<String> list;
        synchronized (this) {
            list = new ArrayList<>(set(blacklists, me));
        }
        callBack.onSuccess(list);
    }

    synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }

    private static Set<String> set(Map<String, Set<String>> map, String identifier) {
        Set<String> set = map.get(identifier);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(identifier, set);
        }
        return set;
    }
}
