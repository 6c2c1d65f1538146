/*
 * Receives Firebase Cloud Messaging callbacks and turns challenge messages into a local
 * notification that opens MainActivity. onMessageReceived reads the stored login flag through
 * preferences and the shared jugando flag. A message passes when its data carries reto_id and its
 * notification part has a body: that body is stored in mensaje_notificacion and handed to
 * sendNotification. onNewToken forwards each refreshed token to the server through
 * ApiViewModel.firebase. sendNotification makes sure the channel exists on Android 8.0 and later
 * before posting, because the builder posts to that channel by id.
 */
package mx.Welvator.EverestApp.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.activities.MainActivity
import mx.Welvator.EverestApp.activities.jugando
import mx.Welvator.EverestApp.activities.mensaje_notificacion
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.FireBaseRequest

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Channel id used both when creating the channel and when building the notification. Both must
     * match, or Android 8.0 and later will not show the notification.
     */
    val CHANNEL_ID = "Everest"
    /**
     *
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.from)
        Log.e(
            TAG,
            "Message data payload: " + remoteMessage.data
        )

        // Only notify a logged-in user about a challenge while not already playing.
        if( preferences.logueado ) {
            // Only the presence of reto_id is tested, and its value is not read. For example, a
            // data map {reto_id=7} passes, while an empty data map or jugando set to true skips
            // the notification.
            if(remoteMessage.data["reto_id"] != null && !jugando) {
                Log.e("Not null", "Not null")
                // A data-only message has no notification part, so nothing is shown even when
                // reto_id is present.
                val notification = remoteMessage.notification
                if (notification != null) {
                    if (notification.body != null) {
                        // The body is kept in mensaje_notificacion as well as being shown.
                        mensaje_notificacion = notification.body!!
                        sendNotification("Reto Everest", mensaje_notificacion)
                    }
                }
            }
        }
        scheduleJob()
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.e(TAG, "Message Notification Body: " + it.body)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Sent straight away, without checking logueado, so a token refreshed before login is
        // still forwarded.
        sendRegistrationToServer(token)
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Builds a new ApiViewModel for each call and wraps the possibly null token unchanged in
     * FireBaseRequest.
     */
    private fun sendRegistrationToServer(token: String?) {
        // Registered like at login: api/token_firebase with the stored session token.
        ApiViewModel().firebase(FireBaseRequest(token))
    }

    private fun sendNotification(messageTitle: String, messageBody: String) {
        // Channels exist only from API 26. Creating a channel whose id already exists adds no
        // second channel, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            /* Create or update. */
            val channel = NotificationChannel(CHANNEL_ID,
                "Everest notification channel",
                NotificationManager.IMPORTANCE_DEFAULT);
            channel.description = "Everest notifications"

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(this@MyFirebaseMessagingService, MainActivity::class.java)
        // The back stack is built from MainActivity's declared parent activities. Request code 0
        // with FLAG_UPDATE_CURRENT makes every call reuse and update the same PendingIntent rather
        // than create another.
        val pendingIntent: PendingIntent? = TaskStackBuilder.create(this@MyFirebaseMessagingService).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // setAutoCancel removes the notification once it is tapped. On Android 8.0 and later the
        // channel, not setSound, decides the sound.
        var notification: android.app.Notification = NotificationCompat.Builder(this@MyFirebaseMessagingService, CHANNEL_ID)
            .setContentIntent(pendingIntent)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .build();
        val notificationManager = NotificationManagerCompat.from( this.applicationContext );

        // The fixed id 1 makes each new challenge notification replace the previous one, so at
        // most one is shown at a time.
        notificationManager.notify( 1, notification );
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
