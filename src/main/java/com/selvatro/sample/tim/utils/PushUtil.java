package com.selvatro.sample.tim.utils;

/**
 * Push set-up after the IM login. LoginActivity registers with the phone maker's push service itself; the app
 * has no chat, so no new-message notification needs setting up here.
 */
public class PushUtil {

    private static PushUtil instance;

    private PushUtil() {
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }
}
