package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Keeps a stream alive while paused. A background thread repeatedly sends a still image and silent
 * PCM until deadline k. When the video loop reaches k, or the audio loop when no video loop runs, it runs the
 * finish task.
 */
public final class a_2 {
    /*
     * vars
     */
    private static final String b = b.class.getSimpleName();

    /*
     * defines
     */
    // 视频帧消息、音频帧消息
    private final int c = 1001, d = 1002;
    // 默认帧间隔、未设置帧率时的帧间隔、音频发包间隔（毫秒）
    private final int e = 300, f = 100, g = 3;

    /*
     * refs
     */
    private Context h;
    // 推流配置
    private TXLivePushConfig i;
    // 后台推流到时后执行的任务
    protected Runnable a;
    // 画面帧回调
    private a_3 s;

    /*
     * vals
     */
    private HandlerThread o;
    private b n;
    // 视频帧间隔（毫秒）
    private int j = e;
    // 后台推流结束时间
    private long k = 0L;
    // 静音 PCM 数据
    private byte[] l = null;
    // 后台画面
    private Bitmap m = null;
    // 是否已启动
    private boolean p = false;

    /*
     * audio
     */
    // 上次发送音频的时间
    private long q = 0L;
    // 音频帧间隔（毫秒）
    private int r = 0;

    /*
     * constructor
     */
    public a_2(Context context) {
        this.h = context;
    }

    public final void a(a_3 callback) {
        s = callback;
    }

    /**
     * Mutates the passed config: mAudioSample 0 becomes 48000. The interval is integer
     * milliseconds per 1024 samples: 48000 gives 21 and 44100 gives 23.
     */
    public final void a(TXLivePushConfig config) {
        this.i = config;

        //初始化音频前后台发包间隔时长
        if (this.i.mAudioSample == 0) {
            this.i.mAudioSample = 48000;
        }
        r = 1024 * 1000 / this.i.mAudioSample;
    }

    /**
     * A second start while running is ignored. a() must be called first.
     */
    public final void a(Runnable finishTask) {
        if (p) {
            TXLog.w(b, "start background publish return when started");
            return;
        }

        //标志启动后台推流
        a = finishTask;
        p = true;

        q = System.currentTimeMillis();

        //初始化视频前后台发包间隔时长
        if (i != null && i.mPauseFps > 0) {
            int mPauseFps = i.mPauseFps;
            final int MIN_PAUSE_FPS = 5, MAX_PAUSE_FPS = 20;
            mPauseFps = i.mPauseFps < MAX_PAUSE_FPS ? i.mPauseFps : MAX_PAUSE_FPS;
            mPauseFps = i.mPauseFps <= MIN_PAUSE_FPS ? MIN_PAUSE_FPS : mPauseFps;
            j = 1000 / mPauseFps;
        } else {
            j = f;
        }

        //获取前后台背景推流时间
        if (i != null && i.mPauseTime > 0) {
            // mPauseTime is in seconds, multiplied in long. The default is 5 minutes.
            k = System.currentTimeMillis() + i.mPauseTime * 1000L;
        } else {
            k = System.currentTimeMillis() + 5 * 60 * 1000;
        }

        //纯音频的时候不用发后台画面包
        if (i != null && !i.mEnablePureAudioPush) {
            try {
                //用户可能传入任意宽高的图片，需要适配到视频尺寸
                //每次进入后台可能会重新设置分辨率，所以需要重新获取
                int videoWidth = 640;
                int videoHeight = 360;
                int[] sizeInt = TXRtmpApi.getVideoSize();
                if (sizeInt != null && sizeInt.length >= 2) {
                    videoWidth = sizeInt[0];
                    videoHeight = sizeInt[1];
                }

                if (i != null && i.mPauseImg != null) {
                    Bitmap bmp = i.mPauseImg;

                    int imgWidth = bmp.getWidth();
                    int imgHeight = bmp.getHeight();
                    // Images larger than 1920 on either side are dropped, and the black default
                    // frame is used instead.
                    if (imgHeight <= 1920 && imgWidth <= 1920) {
                        int newImgWidth = videoWidth;
                        int newImgHeight = videoHeight;

                        // The two aspect ratios compared exactly (cross-multiplied): an image taller than
                        // the video's shape fits by width. For example, 720x1280 into 640x360 gives height
                        // 1137, rounded to 1138.
                        if ((long) videoHeight * imgWidth < (long) imgHeight * videoWidth) {
                            //按宽度等比例适配
                            newImgHeight = imgHeight * videoWidth / imgWidth;
                            if (newImgHeight % 2 != 0) {
                                //保证高度为偶数
                                newImgHeight += 1;
                            }
                            if (newImgHeight < videoHeight) {
                                //代表适配不了这种宽高的图片，设置为全屏适配
                                newImgHeight = videoHeight;
                                newImgWidth = videoWidth;
                            }
                        } else {
                            //按高度等比例适配
                            newImgWidth = imgWidth * videoHeight / imgHeight;
                            if (newImgWidth % 2 != 0) {
                                //保证宽度为偶数
                                newImgWidth += 1;
                            }
                            if (newImgWidth < videoWidth) {
                                //代表适配不了这种宽高的图片，设置为全屏适配
                                newImgHeight = videoHeight;
                                newImgWidth = videoWidth;
                            }
                        }

                        //等比例适配
                        if (imgWidth != newImgWidth || imgHeight != newImgHeight) {
                            float scaleWidth = ((float) newImgWidth) / imgWidth;
                            float scaleHeight = ((float) newImgHeight) / imgHeight;

                            // 缩放图片动作
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);

                            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, false);
                            //居中裁剪到视频尺寸
                            if (newImgWidth != videoWidth || newImgHeight != videoHeight) {
                                if (bmp != null) {
                                    bmp = Bitmap.createBitmap(bmp, (newImgWidth - videoWidth) / 2, (newImgHeight - videoHeight) / 2, videoWidth, videoHeight, null, false);
                                }
                            }
                        }
                    } else {
                        TXLog.w(b, "img size is not supported (" + imgWidth + "," + imgHeight + ")");
                        bmp = null;
                    }
                    m = bmp;
                    if (m != null) {
                        TXLog.w(b, "background publish prepare image in config sucess");
                    }
                }

                // Covers a missing image, an oversized image, and a failed scale or crop.
                if (m == null) {
                    TXLog.w(b, "background publish img is empty, add default img");
                    ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
                    m = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(m);
                    colorDrawable.draw(canvas);
                }

            } catch (Exception e) {
                e.printStackTrace();
                TXLog.e(b, "init publish img error");
            }
        }

        // Releases any handler and thread left over before creating new ones.
        b();

        //开启HandlerThread，在子线程中处理后台推流发包
        o = new HandlerThread("TXBackgroundPublish");
        o.start();
        n = new b(o.getLooper());
        //mPauseFlag 第1位：后台推画面；第2位：后台推音频
        if (i != null && !i.mEnablePureAudioPush && (i.mPauseFlag & 1) == 1) {
            n.sendEmptyMessageDelayed(c, j);
        }
        if (i != null && (i.mPauseFlag & 2) == 2) {
            n.sendEmptyMessageDelayed(d, g);
        }

        TXLog.e(b, "start background publish with time:" + (k - System.currentTimeMillis()) / 1000 + ", fps:" + j);
    }

    /**
     * Stopping does not run the finish task. It drops the image, so the next start rebuilds it.
     */
    public final void a() {
        p = false;
        TXLog.e(b, "stop background publish");
        b();
        //停止后移除图片资源，节省空间
        m = null;
    }

    private void b() {
        if (n != null) {
            // Pending frame and audio messages are dropped before the thread quits.
            n.removeCallbacksAndMessages(null);
            n = null;
        }

        if (o != null) {
            o.quit();
            o = null;
        }
    }

    private class b extends Handler {
        public b(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == a_2.this.c) {
                try {
                    if (null != a_2.this.m && !a_2.this.m.isRecycled()) {
                        int w = a_2.this.m.getWidth();
                        int h = a_2.this.m.getHeight();

                        // Allocates 4 bytes per pixel, the ARGB_8888 size: 640x360 needs 921,600
                        // bytes.
                        ByteBuffer buf = ByteBuffer.allocateDirect(w * h << 2);
                        a_2.this.m.copyPixelsToBuffer(buf);
                        buf.rewind();
                        byte[] bgrFrames = new byte[buf.remaining()];
                        buf.get(bgrFrames);
                        if (a_2.this.s != null) {
                            a_2.this.s.a(bgrFrames, w, h);
                        }
                    }
                    //超过设定时间后自动停止后台推流
                    if (System.currentTimeMillis() < a_2.this.k) {
                        sendEmptyMessageDelayed(a_2.this.c, a_2.this.j);
                    } else {
                        // The finish task runs once and is cleared, and the video loop stops
                        // rescheduling.
                        if (a_2.this.a != null) {
                            a_2.this.a.run();
                        }
                        a_2.this.a = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == a_2.this.d) {
                long currentStamp = System.currentTimeMillis();
                // Sends one 2048-byte silent buffer per whole interval elapsed. With r = 21 and 50
                // ms elapsed, it sends 2, and q keeps the 8 ms remainder for the next tick.
                if (currentStamp - a_2.this.q >= a_2.this.r) {
                    int audioCount = (int) ((currentStamp - a_2.this.q) / a_2.this.r);
                    for (int i = 0; i < audioCount; ++i) {
                        if (a_2.this.l == null) {
                            a_2.this.l = new byte[2048];
                            Arrays.fill(a_2.this.l, (byte) 0);
                        }
                        TXRtmpApi.sendAudioWithPCM(a_2.this.l, true, true);
                    }
                    a_2.this.q = currentStamp - (currentStamp - a_2.this.q) % a_2.this.r;
                }
                if (System.currentTimeMillis() < a_2.this.k) {
                    // Polls every 3 ms. After the deadline the audio loop stops; without a video loop
                    // it runs the finish task once and clears it.
                    sendEmptyMessageDelayed(a_2.this.d, a_2.this.g);
                } else if (a_2.this.i.mEnablePureAudioPush || (a_2.this.i.mPauseFlag & 1) != 1) {
                    if (a_2.this.a != null) {
                        a_2.this.a.run();
                    }
                    a_2.this.a = null;
                }
            }
        }

    }

    public interface a_3 {
        /**
         * Receives one frame's raw pixel bytes with its width and height.
         */
        void a(byte[] data, int width, int height);
    }

}
