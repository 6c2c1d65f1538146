// Stand-in for the Anko members this app calls (Anko is not served by the registry).
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Unlike Anko, here and in intentFor an extra that is Parcelable but not Serializable throws.
 */
inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

fun Intent.clearTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
