/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (an engine is not rebuilt and no
 * registry serves it). It holds the activity that hosts the game and, in place of handing
 * messages to the game's scripts, writes each one to Android's log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    /** The activity that hosts the game. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String method, String param) {
        Log.i(TAG, objectName + " " + method + " " + param);
    }
}
