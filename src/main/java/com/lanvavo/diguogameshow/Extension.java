package com.lanvavo.diguogameshow;

/**
 * Calls throw UnsatisfiedLinkError until libfungame has been loaded.
 */
public class Extension {
    /** Decodes one of the code's hidden strings; a native of the engine library (libfungame). */
    public static native String decrypt(String content);
}
