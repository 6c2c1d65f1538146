/*
 * On a tap, sends an accept request ("S") for the stored challenge, sets retoAceptado and jugando,
 * and waits on the accept reply. A non-null reply stores the challenge type and requests the
 * questions; once they arrive they are stored and TriviaActivity opens. Every null reply, whether
 * a failure or the clearing writes below, shows a toast only when preferences.error is set, then
 * closes the popup.
 */
package mx.Welvator.EverestApp.activities

import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.lifecycle.Observer

import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.AceptarRetoRequest
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.startActivity

internal class AceptarRetoClickListener (
        private val mainActivity: MainActivity,
        private val popupWindow: PopupWindow
): View.OnClickListener {
    override fun onClick(v: View) {
        // The two flags are set as soon as the request goes out, before any reply, so they stay
        // true even if the accept fails.
        mainActivity.apiViewModel.fetchAceptarReto(AceptarRetoRequest(preferences.reto_id,"S"))
        retoAceptado = true
        jugando = true

        // An earlier tap's or popup's observer is dropped, so each reply is handled once.
        mainActivity.apiViewModel.aceptarRetoLiveData.removeObservers(mainActivity)
        mainActivity.apiViewModel.aceptarRetoLiveData.observe(mainActivity, Observer {
            it?.let {
                // The reply's challenge type goes through toInt before it is stored.
                preferences.tipo_reto = it.tipo_reto.toInt()

                // The questions are requested only from inside the accept observer, so they are
                // never fetched for a challenge the server has not accepted.
                mainActivity.apiViewModel.fetchPreguntas(PreguntasRequest(preferences.reto_id))

                // The same removal pattern applies here, so a question reply from an earlier
                // accept cannot open the trivia twice.
                mainActivity.apiViewModel.preguntasLiveData.removeObservers(mainActivity)
                mainActivity.apiViewModel.preguntasLiveData.observe(mainActivity, Observer {
                    it?.let {
                        preguntasResponse = it

                        errorResponse = null

                        // The trivia activity is started before the popup is dismissed.
                        mainActivity.startActivity<TriviaActivity>()

                        popupWindow.dismiss()

                        // Cleared so that a later observer does not start the trivia with these
                        // questions again.
                        mainActivity.apiViewModel.preguntasLiveData.value = null
                    }?: run {
                        // The flag is reset after the toast, so a later null that only comes from
                        // clearing shows no message.
                        if (preferences.error) {
                            errorResponse?.mensaje?.let {
                                Toast.makeText(mainActivity, it, Toast.LENGTH_SHORT).show()
                            }?: run {
                                Toast.makeText(mainActivity, "Error intentar continuar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                            }

                            preferences.error = false
                        }

                        errorResponse = null

                        popupWindow.dismiss()
                    }
                })

                // The status is set to "A" once the questions are requested, whatever their reply
                // turns out to be.
                preferences.estatus_reto = "A"

                // Cleared so that a later accept or reject does not take this reply as its own.
                // The null this sends closes the popup.
                mainActivity.apiViewModel.aceptarRetoLiveData.value = null
            }?: run {
                if (preferences.error) {
                    errorResponse?.mensaje?.let {
                        Toast.makeText(mainActivity, it, Toast.LENGTH_SHORT).show()
                    }?: run {
                        Toast.makeText(mainActivity, "Error al intentar aceptar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                    }

                    preferences.error = false
                }

                errorResponse = null

                popupWindow.dismiss()
            }
        })
    }
}
