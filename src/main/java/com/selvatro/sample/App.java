package com.selvatro.sample;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Sets up the served libraries that need it before use, and keeps the application context for
 * code without a screen (PushUtil).
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FileDownloader.setup(this);
    }

    public static Context getContext() {
        return context;
    }
}
