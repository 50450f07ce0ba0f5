/*
 * Checks the built app: its manifest must route Firebase's token event to the push service, and
 * its label must be the app name string.
 */
package com.galnenia.iruna_gc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job D: the app as built, its manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {
    @Test
    public void manifestDeclaresPushServiceAndLabel() {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's own package counts only its services, and exactly
        // one must answer.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals("com.galnenia.asbpush.PushToken", services.get(0).serviceInfo.name);

        assertEquals("iruna_gc", app.getString(R.string.app_name));
        // The label is loaded through the package manager and must resolve to the same string
        // resource.
        assertEquals(app.getString(R.string.app_name),
                app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    }
}
