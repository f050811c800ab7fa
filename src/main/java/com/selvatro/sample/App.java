package com.selvatro.sample;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Sets up the served libraries that need it before use.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }
}
