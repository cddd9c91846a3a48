/*
 * Turns each incoming FCM data message into a notification that opens MainActivity and carries the
 * message's click_action. When the message names an image, the notification is posted from a
 * coroutine in serviceScope after a bounded download through NetworkManager; otherwise it is
 * posted at once. onDestroy cancels the scope, which drops any running download together with its
 * notification. Every notification uses id 0, so a new one replaces the one still shown.
 */
package com.calrorix.joonangdaily.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calrorix.joonangdaily.MainActivity
import com.calrorix.joonangdaily.R
import com.calrorix.joonangdaily.network.NetworkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.apache.commons.text.StringEscapeUtils

class PushService : FirebaseMessagingService() {

    /**
     * The main dispatcher makes sendNotification run on the main thread once the download resumes.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())

    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val data = message.data
        // A missing title or body becomes an empty string; HTML entities such as &amp; are
        // unescaped.
        val title = data["title"]?.let { StringEscapeUtils.unescapeHtml3(it) } ?: ""
        val body = data["body"]?.let { StringEscapeUtils.unescapeHtml3(it) } ?: ""
        val icon = data["icon"]
        // A missing click_action or image becomes an empty string, and an empty image skips the
        // download.
        val clickAction = data["click_action"] ?: ""
        val image = data["image"] ?: ""


        // Download the image first when the message carries one
        if (image.isNotEmpty()) {
            serviceScope.launch {
                // The download is limited to 1000 ms; one that takes longer ends like a failed one.
                val bitmap = withTimeoutOrNull(1000) {
                    getBitmapFromURL(image)
                }
                // A null bitmap, from a timeout or a failed download, still posts the
                // notification, only without a picture.
                sendNotification(title, body, clickAction, bitmap)
            }
        } else {
            sendNotification(title, body, clickAction, null)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }

    // click_action 값을 intent 로 전달
    private fun sendNotification(title: String, messageBody: String, clickAction: String, bitmap: Bitmap?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("click_action", clickAction)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent.
        // Its click_action extra is replaced by the newest message's.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 (S) a PendingIntent must state its mutability.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            })

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        /* SDK 26 이상 부터 메시지 채널 지정 필요하여 채널 추가함 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel id again keeps that channel's importance and alert
            // settings. From Android 8, those channel settings, not the builder's sound and
            // vibration, decide how the notification alerts.
            val channel = NotificationChannel("joonangdaily", "com.calrorix.joonangdaily", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The channel id must match the one created above. The vibration pattern waits 1000 ms,
        // then vibrates for 1000 ms.
        var notificationBuilder = NotificationCompat.Builder(this, "joonangdaily")
            .setGroup("com.calrorix.joonangdaily")
            .setSmallIcon(R.drawable.ic_push_w)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setVibrate(longArrayOf(1000, 1000))
            .setContentIntent(pendingIntent)


        if (bitmap != null) {
            // The expanded view shows the bitmap, and the same bitmap serves as the collapsed
            // large icon.
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(bitmap)
            )
            notificationBuilder = notificationBuilder.setLargeIcon(bitmap)
        }


        // Using NotificationManager to send notification to user
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * @param src 이미지 주소
     * @return 이미지 주소를 통해 얻은 이미지 Bitmap
     * */
    private suspend fun getBitmapFromURL(src: String): Bitmap? =
        withContext(Dispatchers.IO) {
            // Any exception, from the call or from decoding, becomes null.
            kotlin.runCatching {
                NetworkManager.service().downloadImage(src).run {
                    // The interceptor's 999 fallback arrives here as unsuccessful, so a network
                    // failure also yields null.
                    if (isSuccessful) {
                        // use closes the body after decoding. decodeStream gives null for
                        // undecodable data, and a missing body gives null too.
                        body()?.use { BitmapFactory.decodeStream(it.byteStream()) }
                    } else {
                        null
                    }
                }
            }.getOrNull()
        }
}
