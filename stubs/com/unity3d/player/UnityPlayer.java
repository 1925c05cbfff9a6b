// Stand-in for Unity's engine class (not served): it only holds the activity that hosts the game,
// which the plug-in reads by reflection.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
