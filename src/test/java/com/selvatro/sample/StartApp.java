/*
 * Runs the app once against the local API server and leaves a record of its first screen on the
 * console and on disk. The launch intent is asked of the package manager, so the class started
 * follows the manifest. After a fixed pause the shown texts are printed and the window is drawn
 * into a bitmap. The @Config qualifiers give the window its size, which is also the picture's
 * size. NATIVE graphics mode makes the drawn bitmap hold real pixels.
 */
package com.selvatro.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import apiserver.ApiServer;

/**
 * The start command (see README), not a test: starts the API server replacement, launches the
 * manifest's MAIN/LAUNCHER activity under Robolectric, lets its first requests finish, prints the
 * texts the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer server = LocalServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The unchecked cast of the looked-up class is why the method suppresses the warning;
            // a launcher that is not an Activity would fail here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // Without this pause the printed texts and the image would show the screen before its
            // network answers fill it.
            LocalServer.settle(3000);
            System.out.println("Launcher: " + cls.getName() + ", API server " + server.baseUrl());
            for (String text : LocalServer.texts(activity)) {
                System.out.println("  " + text);
            }
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor's laid-out size; a decor of width or height 0 would make
            // createBitmap fail.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist or FileOutputStream throws.
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
