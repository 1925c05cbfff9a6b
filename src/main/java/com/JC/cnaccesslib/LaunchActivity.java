package com.JC.cnaccesslib;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * A second, non-root instance finishes right after super.onCreate, so the existing task is kept.
 */
public class LaunchActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close this instance when it is not the root of its task.
        Log.i("UnityPlayerActivity", "onCreate: Own activity create");
        if (!isTaskRoot()) {
            finish();
            return;
        }
    }
}
