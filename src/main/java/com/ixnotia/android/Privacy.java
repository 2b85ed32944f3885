package com.ixnotia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvavo.diguogameshow.R;

/**
 * The privacy dialog: it shows the privacy text and reports whether the player agrees.
 */
public class Privacy {

    public interface Listener {
        void onAgree();

        void onDisagree();

        /** A link in the privacy text was clicked. */
        void onClickAction(String action);
    }

    /**
     * Shows the dialog with the given text, or the default privacy text when it is null.
     */
    public static void showDialog(Activity activity, final Listener listener, String content, boolean cancelable) {
        // Needs the UI thread and a running activity. Both buttons call the listener, which must
        // not be null, and the dialog closes itself after either; when cancelable, back or an
        // outside touch closes it with neither method called.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(content != null ? content : activity.getString(R.string.privacy_content))
                .setCancelable(cancelable)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAgree();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDisagree();
                    }
                })
                .show();
    }
}
