/*
 * A suspend operator that closes the given popup when invoked; its scope and view go unused.
 */
package mx.Welvator.EverestApp.activities

import android.view.View
import android.widget.PopupWindow

import kotlinx.coroutines.CoroutineScope

internal class AceptarRetoDismiss (private val popupWindow: PopupWindow) {
    suspend operator fun invoke(scope: CoroutineScope, v: View?) {
        popupWindow.dismiss()
    }
}
