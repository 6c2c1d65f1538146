// Plain stand-in for Firebase Cloud Messaging (a push service that can't run here): the service
// base class and message type that the app's service overrides and reads. Nothing delivers
// messages here; whoever holds the service calls onMessageReceived or onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {
    class Notification(val body: String?)
}
