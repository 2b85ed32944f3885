package com.unity.melteno;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * The game's Adjust calls.
 */
public class UnityAdjust {
    public static void adjustTrackEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }
}
