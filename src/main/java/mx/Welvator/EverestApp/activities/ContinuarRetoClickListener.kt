/*
 * Requests the questions for the stored challenge, then closes the popup right away without
 * waiting for the reply. A non-null reply is stored, and TriviaActivity is started as the root of
 * a new task. A null reply shows a toast only when preferences.error is set.
 */
package mx.Welvator.EverestApp.activities

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.lifecycle.Observer

import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.intentFor

internal class ContinuarRetoClickListener (private val mainActivity: MainActivity, private val popupWindow: PopupWindow): View.OnClickListener {
    override fun onClick(v: View) {
        mainActivity.apiViewModel.fetchPreguntas(PreguntasRequest(preferences.reto_id))

        mainActivity.apiViewModel.preguntasLiveData.removeObservers(mainActivity)
        mainActivity.apiViewModel.preguntasLiveData.observe(mainActivity, Observer {
            it?.let {
                preguntasResponse = it

                errorResponse = null

                // Together, CLEAR_TASK and NEW_TASK empty the current task first, so pressing back
                // in the trivia does not return to MainActivity.
                mainActivity.startActivity(mainActivity.intentFor<TriviaActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }?: run {
                if (preferences.error) {
                    errorResponse?.mensaje?.let {
                        Toast.makeText(mainActivity, it, Toast.LENGTH_SHORT).show()
                    }?: run {
                        Toast.makeText(mainActivity, "Error intentar continuar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                    }

                    // Resetting the flag keeps the message from showing again on the next null.
                    preferences.error = false
                }

                errorResponse = null
            }
        })

        // This dismissal runs right after the observer is registered, and the observer stays tied
        // to mainActivity's lifecycle.
        popupWindow.dismiss()
    }
}
