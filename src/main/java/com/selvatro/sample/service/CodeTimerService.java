package com.selvatro.sample.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * SMS code countdown: once started it posts what 1001 with the seconds left ("60秒后重发" ...
 * "1秒后重发") each second, then what 1002 with "重新获取" and stops itself. Stopping the
 * service stops the count.
 */
public class CodeTimerService extends Service {

    public static final int WHAT_COUNTING = 1001;
    public static final int WHAT_END = 1002;
    private static final int SECONDS = 60;

    private static Handler mHandler;

    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mLeft > 0) {
                send(WHAT_COUNTING, mLeft + "秒后重发");
                mLeft--;
                mTimer.postDelayed(this, 1000);
            } else {
                send(WHAT_END, "重新获取");
                stopSelf();
            }
        }
    };

    /**
     * The handler of the screen that shows the countdown.
     */
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    private static void send(int what, String text) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, text));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mTimer.removeCallbacks(mTick);
        mLeft = SECONDS;
        mTick.run();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mTimer.removeCallbacks(mTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
