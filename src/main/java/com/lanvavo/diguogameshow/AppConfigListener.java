/*
 * Receives, as a boolean, the outcome of caching the app configuration.
 */
package com.lanvavo.diguogameshow;

public interface AppConfigListener {
    void onCacheAppConfig(boolean cacheResult);
}
