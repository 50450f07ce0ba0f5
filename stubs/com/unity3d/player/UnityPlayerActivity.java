/*
 * Stand-in for the launcher activity of a Unity app (com.unity3d.player.UnityPlayerActivity):
 * it only makes itself the activity that hosts the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
