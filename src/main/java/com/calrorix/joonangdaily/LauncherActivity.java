/*
 * Shows the launcher layout and asks, through TedPermission, for the network-state, phone-state,
 * storage, internet and vibration permissions. When all are granted it posts a delayed message to
 * its handler, and the handler opens MainActivity and closes the launcher. A denial only shows a
 * toast with the denied list, so the launcher stays on screen. The back key and onDestroy both
 * drop the pending message, so a launcher that is closing never starts MainActivity afterwards.
 */
package com.calrorix.joonangdaily;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class LauncherActivity extends JoongangDailyActivity {
    /*
        Constants
     */
    private static final int MOVE_MAIN = -1;

    /*
        Field
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built while the activity is created on the main thread, so startMain
            // runs on the UI thread. Only MOVE_MAIN (-1), sent by the granted callback, does
            // anything; any other what is ignored.
            switch (msg.what) {
                case MOVE_MAIN:
                    startMain();
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launcher);
        checkPermission();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that comes back to the launcher closes it.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A launcher that is gone opens nothing; one made again (after a rotation) asks anew.
        mHandler.removeMessages(MOVE_MAIN);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first cancels the pending switch to MainActivity, then finishes; returning true
        // skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.removeMessages(MOVE_MAIN);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
        Custom Methods
     */
    private void checkPermission() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The launcher screen stays for one second (1000 ms) before the handler switches
                // to MainActivity.
                mHandler.sendEmptyMessageDelayed(MOVE_MAIN, 1000);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(LauncherActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }

        };
        // check() starts the request; the listener above gets the user's answer, and
        // setDeniedMessage gives the text TedPermission shows when a permission is refused.
        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.VIBRATE)
                .check();
    }

    private void startMain() {
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity lower in the task instead of
        // stacking a new one. finish() then removes the launcher, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
