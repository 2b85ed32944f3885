package com.tradplus.ads.sigmob;

import com.sigmob.windad.WindCustomController;

/**
 * Process-wide singleton holding the privacy controller Sigmob is started with.
 */
public class SigmobInitManager {
    private static SigmobInitManager sInstance;
    private WindCustomController mWindCustomController;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SigmobInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new SigmobInitManager();
        }
        return sInstance;
    }

    /**
     * null until setTTCustomController is called.
     */
    public WindCustomController getCustomController() {
        return mWindCustomController;
    }

    /** Must be called before Sigmob is started to take effect. */
    public void setTTCustomController(WindCustomController windCustomController) {
        mWindCustomController = windCustomController;
    }
}
