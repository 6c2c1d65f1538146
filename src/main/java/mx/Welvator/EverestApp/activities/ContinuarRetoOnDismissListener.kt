/*
 * A singleton dismiss listener whose callback takes no action at all.
 */
package mx.Welvator.EverestApp.activities

import android.widget.PopupWindow

internal object ContinuarRetoOnDismissListener: PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
