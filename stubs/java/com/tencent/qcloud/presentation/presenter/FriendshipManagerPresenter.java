// Stand-in for the Tencent IM demo's friendship presenter (IM SDK not served here): reads the logged-in user's
// profile from the in-memory IM stand-in.
package com.tencent.qcloud.presentation.presenter;

import android.util.Log;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.FriendInfoView;

import java.util.Collections;

public class FriendshipManagerPresenter {
    private final FriendInfoView view;

    public FriendshipManagerPresenter(FriendInfoView view) {
        this.view = view;
    }

    /** Answers showUserInfo with a one-element list; nothing when no user is logged in. */
    public void getMyProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                Log.w("FriendshipManager", "getMyProfile failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                view.showUserInfo(Collections.singletonList(profile));
            }
        });
    }
}
