// Stand-in for the Tencent IM demo's new-message event (needs the IM SDK's native library and cloud, not served
// here): passes each new message the IM SDK hands over on to the listeners that register.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMMessage;

import java.util.List;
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

    /** The IM SDK's new-message listener: each message goes to the listeners. */
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            setChanged();
            notifyObservers(item);
        }
        return false;
    }

    /** Drops every listener (on logout). */
    public void clear() {
        deleteObservers();
    }
}
