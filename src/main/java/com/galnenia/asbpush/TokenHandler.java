/*
 * Holds the latest push token for the game to read, ignoring null so an earlier token survives.
 */
package com.galnenia.asbpush;

import com.galnenia.asbpush.log.PushLogger;

/**
 * トークン処理クラス: 最新のトークンをゲーム側のために保持する
 */
public class TokenHandler {
    /**
     * volatile makes a token written on one thread visible to a later getToken call on another.
     */
    private static volatile String token = null;

    /**
     * トークンを保持する。null(未生成)は保持せず、前のトークンを残す。
     *
     * @param newToken トークン
     */
    public static void handle(String newToken) {
        if (null == newToken) {
            PushLogger.log("token not generated yet");
            return;
        }
        token = newToken;
        PushLogger.log("token handled");
    }

    /**
     * ゲーム側から呼ばれる: 最新のトークン。まだ無ければnull。
     */
    public static String getToken() {
        return token;
    }
}
