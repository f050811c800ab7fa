/*
 * Holds the IM identity of the logged-in user as one lazily created, process-wide instance.
 */
package com.selvatro.sample.tim.model;

/**
 * The IM identity of the logged-in user.
 */
public class UserInfo {

    private static UserInfo instance;

    private String id;

    private UserInfo() {
    }

    /**
     * Synchronized, so two threads calling at once still share the one instance.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public void setId(String id) {
        this.id = id;
    }
}
