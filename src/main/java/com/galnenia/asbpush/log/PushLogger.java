/*
 * Writes push messages to the Android debug log under one tag that tests filter by.
 */
package com.galnenia.asbpush.log;

import android.util.Log;

/**
 * プッシュ通知のログ出力
 */
public class PushLogger {
    public static final String TAG = "AsbPush";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
