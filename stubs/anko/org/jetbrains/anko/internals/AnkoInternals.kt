// Stand-in for the Anko members this app calls (Anko is not served by the registry): building
// intents with extras and starting activities.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        params.forEach { (key, value) ->
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has an unsupported type")
            }
        }
        return intent
    }

    fun internalStartActivity(ctx: Context, activity: Class<*>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }
}
