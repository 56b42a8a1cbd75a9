package com.google.androidgamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * Stand-in for the Android Game Development Kit's GameActivity, the bridge to the native engine: a plain Activity
 * whose content is the surface the engine draws into.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SurfaceView(this));
    }
}
