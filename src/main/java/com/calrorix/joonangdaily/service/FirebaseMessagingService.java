/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived copies the
 * data map into a JSONObject, reads title, body, icon and click_action plus an optional image URL,
 * downloads that image and passes everything to sendNotification. sendNotification creates the
 * shared NotificationManager and channel kept in static fields when first needed, chooses a tap
 * target with isAppOnForeground, and posts. The click action is handed to APIHelper and also
 * placed in the tap intent under "clickurl".
 */
package com.calrorix.joonangdaily.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.calrorix.joonangdaily.MainActivity;
import com.calrorix.joonangdaily.R;
import com.calrorix.joonangdaily.network.APIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * These fields are static, so the manager, the channel and the last builder are shared by
     * every message in the process; each is created on first need.
     */
    public static NotificationManager notificationManager;
    public static NotificationChannel groupChannel;
    public static NotificationCompat.Builder summaryNotificationBuilder;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.e(TAG,"FcmToken refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String,String> data = remoteMessage.getData();

        // On API levels below KitKat nothing is copied, so the JSON stays empty, the getString
        // calls below throw and no notification is shown. A null key aborts the whole message with
        // a NullPointerException.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String k = entry.getKey();
            if (k == null) {
                throw new NullPointerException("key == null");
            }
            try {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json.put(k, JSONObject.wrap(entry.getValue()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        String title = null;
        String body = null;
        String icon = null;


        String clickAction = "";
        Bitmap bitmap = null;
        // title, body, icon and click_action must all be present. getString throws on any missing
        // key, and the catch then drops the whole notification. image is optional.
        try {
            title = json.getString("title");
            body = json.getString("body");
            icon = json.getString("icon");
            clickAction = json.getString("click_action");
            // optString with a null fallback gives null when image is absent. The download blocks
            // this thread until it finishes or fails, and a failed download leaves bitmap null,
            // which gives a text-only notification.
            String imageStr = json.optString("image", null);
            if(imageStr != null){
                bitmap = getBitmapFromURL(imageStr);
            }

            sendNotification(title,body, clickAction, bitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String body, String clickAction, Bitmap bitmap) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Channels exist from Android 8 (O); below it the builder's channel id is ignored.
        if (groupChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            groupChannel = new NotificationChannel("joonangdaily", "com.calrorix.joonangdaily", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(groupChannel);
        }

        // APIHelper gets the click action here, before the tap intent that carries the same value
        // as "clickurl" is built.
        APIHelper.setclickAction(clickAction);
        Intent intent = null;
        // In the foreground, a tap opens MainActivity and clears the activities above an existing
        // one. Otherwise the launcher starts by component name in a fresh task, so its permission
        // check runs again before MainActivity opens.
        if(isAppOnForeground()){
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("clickurl", clickAction);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else {
            ComponentName cn = new ComponentName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".LauncherActivity");

            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            intent.putExtra("clickurl", clickAction);
            // Set Activity to start in a new, empty task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }


        // FLAG_ONE_SHOT lets this tap intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibrate pattern {1000, 1000} waits 1000 ms and then vibrates for 1000 ms.
        summaryNotificationBuilder = new NotificationCompat.Builder(this,"joonangdaily")
                .setGroup("com.calrorix.joonangdaily")
                .setSmallIcon(R.drawable.ic_push_w)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[] { 1000, 1000})
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent);

        // With an image, the expanded view shows the picture full size, and the same bitmap is
        // also the large icon.
        if (bitmap != null){
            summaryNotificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }

        // A second builder, on channel "joonangdaily_0" in the same group, uses the title as its
        // text and is not marked as the group summary.
        NotificationCompat.Builder summaryNotification =
                new NotificationCompat.Builder(this, "joonangdaily_0")
                        .setGroup("com.calrorix.joonangdaily")
                        .setContentText(title)
                        .setSmallIcon(R.drawable.ic_push_w)
                        .setSound(defaultSoundUri)
                        .setGroupSummary(false)
                        .setContentIntent(pendingIntent);

        // Both notifications are posted under id 0, so the second call replaces the first and the
        // one shown comes from summaryNotificationBuilder. Each new message replaces the previous
        // notification in the same way.
        notificationManager.notify(0, summaryNotification.build());
        notificationManager.notify(0, summaryNotificationBuilder.build());
    }
    public boolean isAppOnForeground(){
        boolean isActivityFound = false;
        // Get the Activity Manager
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Above KitKat, the app counts as foreground when any process at IMPORTANCE_FOREGROUND
        // lists this package. On KitKat and below, only the package of the top activity of the
        // most recent task is compared.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {

                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String str : process.pkgList) {
                        if (str.equals(getApplicationContext().getPackageName())) {
                            isActivityFound = true;
                        }
                    }
                }
            }

        }else{
            List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);

            ComponentName componentInfo = taskInfo.get(0).topActivity;

            if (componentInfo.getPackageName().equals(getApplicationContext().getPackageName()) ) isActivityFound = true;


        }
        return isActivityFound;
    }

    /**
     * Fetches and decodes an image over HTTP on the calling thread and returns null on any
     * IOException; BitmapFactory also gives null for data it cannot decode. The stream is closed
     * and the connection disconnected whether the read succeeds or fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
