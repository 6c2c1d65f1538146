/*
 * Popup dismiss listener with an empty body; closing triggers nothing.
 */
package mx.Welvator.EverestApp.activities

import android.widget.PopupWindow

private val PopupJugarDismissListener = PopupWindow.OnDismissListener { }
