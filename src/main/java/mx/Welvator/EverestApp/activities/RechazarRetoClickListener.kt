/*
 * Sends a reject request ("N") for the stored challenge and waits on the same accept-reply
 * LiveData that AceptarRetoClickListener uses. A non-null reply sets existe_reto to "N", closes
 * the popup and clears the LiveData. A null reply shows a toast only when preferences.error is
 * set, then closes the popup.
 */
package mx.Welvator.EverestApp.activities

import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.lifecycle.Observer

import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.AceptarRetoRequest
import mx.Welvator.EverestApp.utils.preferences

internal class RechazarRetoClickListener (
        private val mainActivity: MainActivity,
        private val popupWindow: PopupWindow
): View.OnClickListener {
    override fun onClick(v: View) {
        mainActivity.apiViewModel.fetchAceptarReto(AceptarRetoRequest(preferences.reto_id,"N"))

        // Every observer on the shared LiveData is removed, including one left by an accept tap,
        // so only this handler gets the reply.
        mainActivity.apiViewModel.aceptarRetoLiveData.removeObservers(mainActivity)
        mainActivity.apiViewModel.aceptarRetoLiveData.observe(mainActivity, Observer {
            it?.let {
                preferences.existe_reto = "N"

                popupWindow.dismiss()

                // Clearing the value sends null to this observer, which takes the else branch and
                // closes the popup a second time.
                mainActivity.apiViewModel.aceptarRetoLiveData.value = null
            }?: run {
                if (preferences.error) {
                    errorResponse?.mensaje?.let {
                        Toast.makeText(mainActivity, it, Toast.LENGTH_SHORT).show()
                    }?: run {
                        Toast.makeText(mainActivity, "Error al intentar rechazar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                    }

                    // The flag is reset, so the null from clearing shows no message.
                    preferences.error = false
                }

                errorResponse = null

                popupWindow.dismiss()
            }
        })
    }
}
