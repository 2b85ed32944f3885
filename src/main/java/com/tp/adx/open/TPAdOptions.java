package com.tp.adx.open;

/**
 * The caller's options for an inner ADX ad.
 */
public class TPAdOptions {
    /**
     * Ads start muted unless the caller sets false; every other option starts at 0 or false.
     */
    private boolean mute = true;
    // 1 = rewarded
    private int rewarded;
    // seconds before a rewarded video may be skipped
    private int skipTime;
    // report loaded as soon as the bid is read, without preparing its media
    private boolean needPayload;
    private boolean landscape;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getRewarded() {
        return rewarded;
    }

    public void setRewarded(int rewarded) {
        this.rewarded = rewarded;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public boolean isNeedPayload() {
        return needPayload;
    }

    public void setNeedPayload(boolean needPayload) {
        this.needPayload = needPayload;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
