// Stand-in for CompressImageUtil of the TakePhoto library (not served here): on a background thread
// scales the image down to the config's longest side and re-encodes it as JPEG, lowering the quality
// until it fits the max size, into a new file in the cache dir; the listener is called on the main
// thread with the new path, or with the original path and a message when it can't be read or written.
package com.jph.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtil {

    public interface CompressListener {
        void onCompressSuccess(String imgPath);

        void onCompressFailed(String imgPath, String msg);
    }

    private final Context context;
    private final CompressConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CompressImageUtil(Context context, CompressConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void compress(final String imagePath, final CompressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newPath = null;
                String error = null;
                try {
                    newPath = compressToFile(imagePath);
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final String result = newPath;
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) listener.onCompressSuccess(result);
                        else listener.onCompressFailed(imagePath, msg);
                    }
                });
            }
        }).start();
    }

    private String compressToFile(String imagePath) throws IOException {
        if (imagePath == null || !new File(imagePath).canRead()) {
            throw new IOException("图片无法读取: " + imagePath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("图片无法读取: " + imagePath);
        }
        int maxPixel = config.getMaxPixel();
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxPixel) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) throw new IOException("图片无法读取: " + imagePath);

        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > maxPixel) {
            float scale = maxPixel / (float) longSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bytes.size() <= config.getMaxSize() || quality <= 10) break;
        }
        File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out.getPath();
    }
}
