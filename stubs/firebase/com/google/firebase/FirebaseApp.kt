// Plain stand-in for Firebase (a push and instance-id service that can't run here): the members
// this app calls, no connection to any server.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        private val instance = FirebaseApp()

        fun initializeApp(context: Context): FirebaseApp? = instance
    }
}
