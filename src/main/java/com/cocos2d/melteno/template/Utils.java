package com.cocos2d.melteno.template;

import android.content.Context;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {
    private static Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        sContext = context.getApplicationContext();
    }

    /** Calendar days from the day of fromMillis to the day of toMillis, in local time (0 on the same day). */
    public static long getDurationDays(long fromMillis, long toMillis) {
        // Adding 12 hours rounds across daylight-saving days of 23 or 25 hours: 23 h + 12 h is 35
        // h, which gives one day.
        return TimeUnit.MILLISECONDS.toDays(startOfDay(toMillis) - startOfDay(fromMillis) + TimeUnit.HOURS.toMillis(12));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
