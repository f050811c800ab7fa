package com.selvatro.sample.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class MediaUtils {

    /**
     * Static helpers only. The constructor throws so the class cannot be instantiated.
     */
    private MediaUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Request or abandon audio focus to the system.
     *
     * @param context Context
     * @param bMute   Mute(request audio focus) or un-mute(abandon audio focus)
     * @return Success to request/abandon or not.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        boolean bool;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // Transient focus is requested with no listener, so later focus changes are not
            // reported back.
            int ret = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = ret == AudioManager.AUDIOFOCUS_GAIN;
        } else {
            // Abandons with a null listener, matching the null used when requesting.
            int ret = am.abandonAudioFocus(null);
            bool = ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return bool;
    }
}
