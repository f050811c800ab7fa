package com.selvatro.sample.tim.model;

/**
 * The IM groups of the logged-in user. The app joins no groups, so only the instance is held.
 */
public class GroupInfo {

    private static GroupInfo instance;

    private GroupInfo() {
    }

    public static synchronized GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    public void clear() {
        synchronized (GroupInfo.class) {
            instance = null;
        }
    }
}
