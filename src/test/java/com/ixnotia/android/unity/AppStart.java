/*
 * Runs an app launch under Robolectric as a diagnostic rather than a check. It reads the
 * application the manifest names, prints whether consent is stored, whether the ad platform was
 * drawn and whether the SDKs started, then launches the manifest's launcher activity. It prints
 * that activity's first content view and every captured log line. It has no assertions and fails
 * only if the launch itself throws.
 */
package com.ixnotia.android.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.admediation.Supports;
import com.melteno.sdk.RealNameUtils;
import com.melteno.sdk.TrackingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, under Robolectric: the application named by the manifest, then
 * its launcher activity, and prints what the start did. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (privacy consent stored: "
                + RealNameUtils.isConsent() + ", ad platform drawn: " + Supports.isConfirmPlatform()
                + ", SDKs started: " + TrackingUtils.isInit + ")");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName loads the component named by the launch intent. asSubclass fails early if
        // that class is not an Activity, and setup() drives it through create, start and resume.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Only the first child of the content frame is printed: its text if it is a TextView,
        // otherwise the view itself.
        View content = ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("launcher activity: " + launcher.getClass().getName() + ", showing \""
                + (content instanceof TextView ? ((TextView) content).getText() : content) + "\"");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }
}
