package com.tradplus.ads.common.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for TradPlus's audio helper (TradPlus is not served by any registry): whether the
 * device's ringer is silenced.
 */
public class Audio {
    public static boolean isAudioSilent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
