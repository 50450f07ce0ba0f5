/*
 * Starts the push service with Firebase's token event intent and checks that the token Firebase
 * reports is logged and handed to the game, and that a later null token leaves it in place.
 */
package com.galnenia.asbpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnenia.asbpush.log.PushLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Firebase's token event reaches the game through PushToken and TokenHandler. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Test
    public void refreshedTokenReachesGame() {
        Robolectric.buildService(PushToken.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, TokenHandler.getToken());
        boolean logged = false;
        // Any one matching line in the push log is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PushLogger.TAG)) {
            logged |= item.msg.equals("Refreshed token: " + token);
        }
        assertTrue(logged);

        // A null token, as before one is generated, must not replace the held one.
        TokenHandler.handle(null);
        assertEquals(token, TokenHandler.getToken());
    }
}
