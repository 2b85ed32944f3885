package com.tradplus.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the TradPlus SDK's global holder (TradPlus is not served by any registry):
 * the application context TradPlus was started with, the activity in front (followed through the
 * application's lifecycle callbacks) and the WeChat app id used for mini-program jumps.
 */
public class GlobalTradPlus {
    private static final GlobalTradPlus INSTANCE = new GlobalTradPlus();

    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String wxAppId;

    public static GlobalTradPlus getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    activity = new WeakReference<>(a);
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                    activity = new WeakReference<>(a);
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (activity.get() == a) {
                        activity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }
}
