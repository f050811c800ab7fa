/*
 * Turns each IM message reported by MessageEvent into a system notification. The notification
 * title is the sender and the body is the text parts of the message joined together. The
 * message-sound setting picks both the notification channel and the default sound flag, so the
 * sound setting applies on Android 8 and later as well as on earlier versions.
 */
package com.selvatro.sample.tim.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selvatro.sample.App;
import com.selvatro.sample.R;
import com.selvatro.sample.utils.SPUtils;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * Push set-up after the IM login: shows each new IM message as a notification (sender and text),
 * with the default sound while the message-sound switch SHOW_MSG_VOICE is on.
 */
public class PushUtil implements Observer {

    private static final int PUSH_ID = 1;

    private static PushUtil instance;

    private PushUtil() {
    }

    /**
     * Registers the instance with MessageEvent on every call; java.util.Observable adds an
     * observer only once, so repeated calls don't add duplicates.
     */
    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        // 登出时 MessageEvent.clear() 移除监听，每次 IM 登录成功重新注册
        MessageEvent.getInstance().addObserver(instance);
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // MessageEvent may pass other objects; only TIMMessage instances produce a notification.
        if (data instanceof TIMMessage) {
            pushNotify((TIMMessage) data);
        }
    }

    private void pushNotify(TIMMessage msg) {
        Context context = App.getContext();
        StringBuilder text = new StringBuilder();
        // Only text elements are joined, with no separator; a message with no text elements gets
        // an empty body.
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) msg.getElement(i)).getText());
            }
        }
        // The setting defaults to true, so sound is on until the user turns it off.
        boolean voice = (Boolean) SPUtils.get(context, "SHOW_MSG_VOICE", true);
        // Android 8 起声音由通知渠道决定：有声、静音各一个渠道
        String channelId = voice ? "msg_voice" : "msg_silent";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating a channel that already exists changes
        // nothing, so each change of the sound setting switches to the other channel instead of
        // editing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, voice ? "新消息" : "新消息（静音）",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (!voice) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        Notification notify = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(msg.getSender())
                .setContentText(text.toString())
                .setDefaults(voice ? Notification.DEFAULT_SOUND : 0)
                .build();
        // The ID is fixed, so every new message replaces the previous notification instead of
        // adding another.
        manager.notify(PUSH_ID, notify);
    }
}
