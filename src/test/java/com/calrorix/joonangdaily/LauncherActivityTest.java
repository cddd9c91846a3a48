/*
 * Robolectric tests of the launch path. LauncherActivity asks TedPermission for the listed
 * permissions, and only after a grant does it open MainActivity one second later and finish
 * itself. launch runs the launcher, checks that its first started intent is TedPermissionActivity,
 * and builds that screen from the same intent so a grant or a denial can be played out. Time moves
 * only through the main looper's clock. startedMain drains the application's queue of started
 * activities, so each call sees only the intents started since the call before it.
 */
package com.calrorix.joonangdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * The tests grant or deny exactly these permissions. The denial result array is sized from
     * this array, so both stay the same length.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.VIBRATE};

    private Application app;

    @Before
    public void setUp() {
        // The application is read once per test, so shadowOf(app) always reads the same
        // started-activity queue.
        app = RuntimeEnvironment.getApplication();
        // The Firebase and TedPermission providers are created before any activity is built, in
        // the order a process start would create them.
        AppHost.start();
    }

    /** Starts the launcher and the permission screen TedPermission opens for it. */
    private ActivityController<TedPermissionActivity> launch(ActivityController<LauncherActivity> launcher) {
        launcher.setup();
        // The launcher's first started activity has to be the permission screen. Building that
        // screen from the very same intent hands it whatever TedPermission put in the extras.
        Intent permissionIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), permissionIntent.getComponent().getClassName());
        return Robolectric.buildActivity(TedPermissionActivity.class, permissionIntent).setup();
    }

    private static void idleUntil(long uptimeMillis) {
        // idleFor takes a span, so the absolute uptime target becomes a delta. For example, at
        // uptime 100 with a target of 1099, the looper runs 999 ms of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptimeMillis - SystemClock.uptimeMillis()));
    }

    /** The MainActivity intent among those started since the last call, or null. */
    private Intent startedMain() {
        Intent main = null;
        // The loop pops intents until the queue is empty. If several MainActivity intents were
        // started, the last one wins, and the next call starts from an empty queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents with no explicit component are skipped before their class name is read.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) main = i;
        }
        return main;
    }

    @Test
    public void grantedOpensMainActivityWithTheHomePageAfterOneSecond() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class);
        // The grant comes at some moment between before and after; MainActivity opens 1 s later.
        long before = SystemClock.uptimeMillis();
        launch(launcher);
        long after = SystemClock.uptimeMillis();
        // Idling to 999 ms after the earliest moment the grant could have come must not open
        // MainActivity yet.
        idleUntil(before + 999);
        assertNull(startedMain());
        // By 1000 ms after the latest moment the grant could have come, the intent must be there.
        // Together with the step before, this pins the delay to one second even though the exact
        // grant moment inside launch is not known.
        idleUntil(after + 1000);
        Intent main = startedMain();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The launcher finishes once it has handed over to MainActivity.
        assertTrue(launcher.get().isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RelativeLayout webcontainer = activity.findViewById(R.id.webcontainer);
        // MainActivity adds its BasicWebView as the container's only child, at index 0.
        String loaded = shadowOf((WebView) webcontainer.getChildAt(0)).getLastLoadedUrl();
        System.out.println("LauncherActivity -> MainActivity, BasicWebView loaded " + loaded);
        // The intent carries no click_action, so MainActivity loads Domains.PUSH_DOMAIN, and this
        // test expects that to be this address.
        assertEquals("https://news.example", loaded);
    }

    @Test
    public void deniedShowsTheToastAndOpensNothing() {
        // No permissions are granted in this test, so TedPermission has to request them.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class);
        TedPermissionActivity permissions = launch(launcher).get();
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission comes back DENIED through the same callback the system would call.
        permissions.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST, PERMISSIONS, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Two seconds covers the one-second delay, so a missing MainActivity means none will come,
        // not merely that it is late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        assertNull(startedMain());
        // After a denial the launcher stays open rather than finishing.
        assertFalse(launcher.get().isFinishing());
    }

    @Test
    public void backDuringTheWaitOpensNothing() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class);
        launch(launcher);
        // Back is pressed after the grant but before the delayed start has run.
        launcher.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(startedMain());
        // Back finishes the launcher, and it cancels the pending start, since no MainActivity
        // intent appears after two seconds.
        assertTrue(launcher.get().isFinishing());
    }
}
