// Plain stand-in for Firebase instance ids (a push service that can't run here): one random token
// per process, handed out through a completed play-services Task.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

interface InstanceIdResult {
    val token: String
}

class FirebaseInstanceId private constructor() {
    private val result = object : InstanceIdResult {
        override val token = "stand-in-" + UUID.randomUUID()
    }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
