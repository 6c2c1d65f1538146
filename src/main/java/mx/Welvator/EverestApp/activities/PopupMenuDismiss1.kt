/*
 * Suspend CoroutineScope extension that closes the passed popup window, ignoring the view.
 */
package mx.Welvator.EverestApp.activities

import android.view.View
import android.widget.PopupWindow
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.dismissPopupMenu1(popupWindow: PopupWindow, view: View?) {
    popupWindow.dismiss()
}
