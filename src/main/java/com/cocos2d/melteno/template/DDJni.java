package com.cocos2d.melteno.template;

/**
 * JNI calls into the engine library (libfungame), which GlobalApplication.onCreate loads.
 */
public class DDJni {
    /**
     * Both calls throw UnsatisfiedLinkError until libfungame has been loaded.
     */
    public static native boolean isTestOn(String switchName);

    public static native int getAppVersionCode();
}
