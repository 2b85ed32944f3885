package com.tradplus.ads.common.util;

import android.content.Context;

/**
 * Stand-in for TradPlus's resource lookup (TradPlus is not served by any registry): resource ids by
 * name in the app's own package; 0 when the name is missing.
 */
public class ResourceUtils {
    private static int getIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, name, "layout");
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, name, "id");
    }

    public static int getStringByName(Context context, String name) {
        return getIdByName(context, name, "string");
    }

    public static int getDrawableByName(Context context, String name) {
        return getIdByName(context, name, "drawable");
    }
}
