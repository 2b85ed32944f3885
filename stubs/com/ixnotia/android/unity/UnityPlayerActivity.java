package com.ixnotia.android.unity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): the launcher
 * activity shows a plain view where the game would render.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Unity player");
        setContentView(view);
    }
}
