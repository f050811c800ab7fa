// Stand-in for the Tencent IM demo's new-message event (needs the IM SDK's native library and cloud, not served
// here). The app has no chat and no message reaches this stand-in; it only keeps the listeners that register.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class MessageEvent extends Observable {
    private static MessageEvent instance;

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    /** Drops every listener (on logout). */
    public void clear() {
        deleteObservers();
    }
}
