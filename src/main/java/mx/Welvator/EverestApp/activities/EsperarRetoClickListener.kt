/*
 * A click listener that only closes the popup it was given.
 */
package mx.Welvator.EverestApp.activities

import android.view.View
import android.widget.PopupWindow

internal class EsperarRetoClickListener (private val popupWindow: PopupWindow): View.OnClickListener {
    override fun onClick(v: View) {
        popupWindow.dismiss()
    }
}
