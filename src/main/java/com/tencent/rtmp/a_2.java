/*
 * Call order: set the config with a(TXLivePushConfig) and the frame receiver with a(a_3), then
 * start with a(Runnable) and stop with a(). Starting fits the configured pause image, or a black
 * one, to the current video size. It then works out the frame interval and deadline, and starts a
 * HandlerThread whose handler b runs a video loop, an audio loop, or both. The loops read
 * mPauseImage, mEndTime, mLastAudioTime and the finish task in field a on that thread; the
 * caller's thread writes them before the thread starts. Stopping quits the thread and drops the
 * image, and does not run the finish task.
 */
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
 * PCM until deadline mEndTime. When the video loop reaches mEndTime, or the audio loop when no video
 * loop runs, it runs the finish task.
 */
public final class a_2 {
    /*
     * vars
     */
    private static final String TAG = b.class.getSimpleName();

    /*
     * defines
     */
    // 视频帧消息、音频帧消息
    private final int MSG_VIDEO_FRAME = 1001, MSG_AUDIO_FRAME = 1002;
    // 默认帧间隔、未设置帧率时的帧间隔、音频发包间隔（毫秒）
    private final int DEFAULT_FRAME_INTERVAL = 300, NO_FPS_FRAME_INTERVAL = 100, AUDIO_SEND_INTERVAL = 3;

    /*
     * refs
     */
    private Context mContext;
    // 推流配置
    private TXLivePushConfig mConfig;
    // 后台推流到时后执行的任务
    protected Runnable a;
    // 画面帧回调
    private a_3 mFrameCallback;

    /*
     * vals
     */
    private HandlerThread mHandlerThread;
    /**
     * Created again on every start, on the new thread's looper; it is null after a stop.
     */
    private b mHandler;
    // 视频帧间隔（毫秒）
    private int mFrameInterval = DEFAULT_FRAME_INTERVAL;
    // 后台推流结束时间
    private long mEndTime = 0L;
    // 静音 PCM 数据
    private byte[] mSilentPcm = null;
    // 后台画面
    private Bitmap mPauseImage = null;
    // 是否已启动
    private boolean mStarted = false;

    /*
     * audio
     */
    // 上次发送音频的时间
    private long mLastAudioTime = 0L;
    // 音频帧间隔（毫秒）
    private int mAudioInterval = 0;

    /*
     * constructor
     */
    public a_2(Context context) {
        this.mContext = context;
    }

    /**
     * Frames are built on every video tick whether or not a receiver is set; with none set they
     * are simply dropped.
     */
    public final void a(a_3 callback) {
        mFrameCallback = callback;
    }

    /**
     * Changes the passed config itself: a zero mAudioSample becomes 48000. Call this before
     * starting; with no config, start queues no messages and uses the 100 ms interval and 5 minute
     * deadline.
     */
    public final void a(TXLivePushConfig config) {
        this.mConfig = config;

        //初始化音频前后台发包间隔时长
        if (this.mConfig.mAudioSample == 0) {
            this.mConfig.mAudioSample = 48000;
        }
        // Milliseconds covered by 1024 samples, truncated: 48000 gives 21 and 44100 gives 23.
        mAudioInterval = 1024 * 1000 / this.mConfig.mAudioSample;
    }

    /**
     * While started this returns without effect, so the first finish task is kept; a() has to run
     * before a new start can take hold.
     */
    public final void a(Runnable finishTask) {
        if (mStarted) {
            TXLog.w(TAG, "start background publish return when started");
            return;
        }

        //标志启动后台推流
        a = finishTask;
        mStarted = true;

        // Baseline for the audio loop, so its first tick counts only the time since start.
        mLastAudioTime = System.currentTimeMillis();

        //初始化视频前后台发包间隔时长
        if (mConfig != null && mConfig.mPauseFps > 0) {
            // mPauseFps is clamped to 5..20, which gives an interval of 50 to 200 ms. For example,
            // 30 fps becomes 20 and 50 ms, 3 becomes 5 and 200 ms, and 10 gives 100 ms.
            int mPauseFps = mConfig.mPauseFps;
            final int MIN_PAUSE_FPS = 5, MAX_PAUSE_FPS = 20;
            mPauseFps = mConfig.mPauseFps < MAX_PAUSE_FPS ? mConfig.mPauseFps : MAX_PAUSE_FPS;
            mPauseFps = mConfig.mPauseFps <= MIN_PAUSE_FPS ? MIN_PAUSE_FPS : mPauseFps;
            mFrameInterval = 1000 / mPauseFps;
        } else {
            mFrameInterval = NO_FPS_FRAME_INTERVAL;
        }

        //获取前后台背景推流时间
        if (mConfig != null && mConfig.mPauseTime > 0) {
            // mPauseTime is in seconds, multiplied in long. The default is 5 minutes.
            mEndTime = System.currentTimeMillis() + mConfig.mPauseTime * 1000L;
        } else {
            mEndTime = System.currentTimeMillis() + 5 * 60 * 1000;
        }

        //纯音频的时候不用发后台画面包
        if (mConfig != null && !mConfig.mEnablePureAudioPush) {
            // An exception here is only logged and start goes on; the video loop then skips frames
            // for as long as mPauseImage is null.
            try {
                //用户可能传入任意宽高的图片，需要适配到视频尺寸
                //每次进入后台可能会重新设置分辨率，所以需要重新获取
                int videoWidth = 640;
                int videoHeight = 360;
                // Falls back to 640x360 when the native size is missing or has fewer than two
                // entries.
                int[] sizeInt = TXRtmpApi.getVideoSize();
                if (sizeInt != null && sizeInt.length >= 2) {
                    videoWidth = sizeInt[0];
                    videoHeight = sizeInt[1];
                }

                if (mConfig != null && mConfig.mPauseImg != null) {
                    Bitmap bmp = mConfig.mPauseImg;

                    int imgWidth = bmp.getWidth();
                    int imgHeight = bmp.getHeight();
                    // An image over 1920 on either side is set to null and replaced by the black
                    // default below.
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

                            // Scales the whole source with filtering off. The fitted size is at
                            // least the video size on both sides, so the crop offsets below are
                            // never negative.
                            bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, false);
                            //居中裁剪到视频尺寸
                            if (newImgWidth != videoWidth || newImgHeight != videoHeight) {
                                if (bmp != null) {
                                    // Takes the centred window at video size. With the 1138-high
                                    // example the top offset is (1138 - 360) / 2 = 389.
                                    bmp = Bitmap.createBitmap(bmp, (newImgWidth - videoWidth) / 2, (newImgHeight - videoHeight) / 2, videoWidth, videoHeight, null, false);
                                }
                            }
                        }
                    } else {
                        TXLog.w(TAG, "img size is not supported (" + imgWidth + "," + imgHeight + ")");
                        bmp = null;
                    }
                    mPauseImage = bmp;
                    if (mPauseImage != null) {
                        TXLog.w(TAG, "background publish prepare image in config sucess");
                    }
                }

                if (mPauseImage == null) {
                    TXLog.w(TAG, "background publish img is empty, add default img");
                    ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
                    // ARGB_8888 at exactly the video size, so each video tick sends width * height
                    // * 4 bytes.
                    mPauseImage = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mPauseImage);
                    colorDrawable.draw(canvas);
                }

            } catch (Exception e) {
                e.printStackTrace();
                TXLog.e(TAG, "init publish img error");
            }
        }

        // Clears any thread and queued messages left from earlier, so that only one set of loops
        // runs.
        quitHandlerThread();

        //开启HandlerThread，在子线程中处理后台推流发包
        mHandlerThread = new HandlerThread("TXBackgroundPublish");
        mHandlerThread.start();
        mHandler = new b(mHandlerThread.getLooper());
        //mPauseFlag 第1位：后台推画面；第2位：后台推音频
        if (mConfig != null && !mConfig.mEnablePureAudioPush && (mConfig.mPauseFlag & 1) == 1) {
            // The first video tick comes one frame interval after start; each tick then queues the
            // next one.
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_FRAME, mFrameInterval);
        }
        if (mConfig != null && (mConfig.mPauseFlag & 2) == 2) {
            mHandler.sendEmptyMessageDelayed(MSG_AUDIO_FRAME, AUDIO_SEND_INTERVAL);
        }

        TXLog.e(TAG, "start background publish with time:" + (mEndTime - System.currentTimeMillis()) / 1000 + ", fps:" + mFrameInterval);
    }

    /**
     * Clearing mStarted lets a(Runnable) start again. The finish task is not run here and stays in
     * field a until the next start replaces it.
     */
    public final void a() {
        mStarted = false;
        TXLog.e(TAG, "stop background publish");
        quitHandlerThread();
        //停止后移除图片资源，节省空间
        mPauseImage = null;
    }

    /**
     * Removes every pending message, then quits the looper. Both references end null, so calling
     * this twice does nothing more.
     */
    private void quitHandlerThread() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Runs on the background thread. Each message handles one tick and, until mEndTime, queues the
     * next tick of the same kind.
     */
    private class b extends Handler {
        public b(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == a_2.this.MSG_VIDEO_FRAME) {
                try {
                    if (null != a_2.this.mPauseImage && !a_2.this.mPauseImage.isRecycled()) {
                        int w = a_2.this.mPauseImage.getWidth();
                        int h = a_2.this.mPauseImage.getHeight();

                        // Four bytes per pixel: a 640x360 image needs 921600 bytes, copied into a
                        // new array on each tick.
                        ByteBuffer buf = ByteBuffer.allocateDirect(w * h << 2);
                        a_2.this.mPauseImage.copyPixelsToBuffer(buf);
                        buf.rewind();
                        byte[] bgrFrames = new byte[buf.remaining()];
                        buf.get(bgrFrames);
                        if (a_2.this.mFrameCallback != null) {
                            a_2.this.mFrameCallback.a(bgrFrames, w, h);
                        }
                    }
                    //超过设定时间后自动停止后台推流
                    if (System.currentTimeMillis() < a_2.this.mEndTime) {
                        sendEmptyMessageDelayed(a_2.this.MSG_VIDEO_FRAME, a_2.this.mFrameInterval);
                    } else {
                        // Runs at most once, since the loop stops rescheduling and the field is
                        // cleared. It runs on the background thread, not the thread that started
                        // publishing.
                        if (a_2.this.a != null) {
                            a_2.this.a.run();
                        }
                        a_2.this.a = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == a_2.this.MSG_AUDIO_FRAME) {
                long currentStamp = System.currentTimeMillis();
                // Sends one 2048-byte silent buffer per whole interval elapsed. With mAudioInterval = 21
                // and 50 ms elapsed, it sends 2, and mLastAudioTime keeps the 8 ms remainder for the next
                // tick.
                if (currentStamp - a_2.this.mLastAudioTime >= a_2.this.mAudioInterval) {
                    int audioCount = (int) ((currentStamp - a_2.this.mLastAudioTime) / a_2.this.mAudioInterval);
                    for (int i = 0; i < audioCount; ++i) {
                        // The 2048-byte zero buffer is made once and reused for every send,
                        // including sends after later starts.
                        if (a_2.this.mSilentPcm == null) {
                            a_2.this.mSilentPcm = new byte[2048];
                            Arrays.fill(a_2.this.mSilentPcm, (byte) 0);
                        }
                        TXRtmpApi.sendAudioWithPCM(a_2.this.mSilentPcm, true, true);
                    }
                    a_2.this.mLastAudioTime = currentStamp - (currentStamp - a_2.this.mLastAudioTime) % a_2.this.mAudioInterval;
                }
                if (System.currentTimeMillis() < a_2.this.mEndTime) {
                    // Polls every 3 ms. After the deadline the audio loop stops; without a video loop
                    // it runs the finish task once and clears it.
                    sendEmptyMessageDelayed(a_2.this.MSG_AUDIO_FRAME, a_2.this.AUDIO_SEND_INTERVAL);
                } else if (a_2.this.mConfig.mEnablePureAudioPush || (a_2.this.mConfig.mPauseFlag & 1) != 1) {
                    if (a_2.this.a != null) {
                        a_2.this.a.run();
                    }
                    a_2.this.a = null;
                }
            }
        }

    }

    /**
     * Receives the pause image's pixel bytes with its width and height, called on the background
     * thread once per video tick.
     */
    public interface a_3 {
        void a(byte[] data, int width, int height);
    }

}
