package com.calrorix.joonangdaily;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;

/**
 * The host's part that Robolectric leaves out: it creates the manifest's providers, as Android does
 * when the app's process starts.
 */
public final class AppHost {

    public static void start() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calrorix.joonangdaily.firebaseinitprovider");
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.calrorix.joonangdaily.tedpermissionprovider");
    }

    private AppHost() {
    }
}
