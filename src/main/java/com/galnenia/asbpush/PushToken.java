/*
 * Handles Firebase token refresh callbacks by fetching the new token, logging it and passing it to
 * TokenHandler.
 */
package com.galnenia.asbpush;

import com.galnenia.asbpush.log.PushLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * トークン更新を受け取るサービス
 */
public class PushToken extends FirebaseInstanceIdService {
    /**
     * トークンを処理クラスへ渡す
     *
     * @param token トークン
     */
    private void handleToken(String token) {
        TokenHandler.handle(token);
    }

    /**
     * 再取得時の処理
     */
    @Override
    public void onTokenRefresh() {
        PushLogger.log("onTokenRefresh ");

        // The callback takes no arguments, so the new token is read from the shared instance.
        String token = FirebaseInstanceId.getInstance().getToken();

        PushLogger.log("Refreshed token: " + token);
        handleToken(token);
    }
}
