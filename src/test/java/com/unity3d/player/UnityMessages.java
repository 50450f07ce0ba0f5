package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the game received: the Unity stand-in's log lines, "object method param", in order. */
public final class UnityMessages {
    private UnityMessages() {}

    public static List<String> all() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
