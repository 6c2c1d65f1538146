// Stand-in for the Anko member this app calls (Anko is not served by the registry): a click
// listener whose handler runs as a coroutine on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(Dispatchers.Main) { handler(v) } }
}
