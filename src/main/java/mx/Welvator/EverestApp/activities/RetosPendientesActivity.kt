/*
 * Shows the user's pending challenges and lets them accept or reject each one.
 * `fetchRetosPendientes` fills `retosPendietesLiveData`, and its observer builds the list and
 * adapter. A row tap sends `fetchAceptarReto` with "S" or "N" and then observes
 * `aceptarRetoLiveData`. An accepted challenge goes on to `fetchPreguntas`, and the questions that
 * come back start `TriviaActivity`. A null LiveData value means failure, and `preferences.error`
 * with `errorResponse` decides whether a toast appears. Each handled value is set back to null
 * after use.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_retospendientes.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.RetosPendientesAdapter
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.AceptarRetoRequest
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.models.retoPendiente
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class RetosPendientesActivity : AppCompatActivity() {
    lateinit var apiViewModel: ApiViewModel
    /**
     * Replaced on each successful fetch. The click listener indexes into this list with the
     * adapter's position, so it must be the same list the adapter was built from.
     */
    var retosList = ArrayList<retoPendiente>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retospendientes)

        recyclerViewRetos.setHasFixedSize(true)
        // `ViewModelProviders.of(this)` scopes the view model to this activity, so the same
        // instance outlives configuration changes.
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        apiViewModel.fetchRetosPendientes()
        // Setting the value to null below runs this observer again with null. The else branch then
        // stays silent unless `preferences.error` is set.
        apiViewModel.retosPendietesLiveData.observe(this, Observer { response ->
            if (response != null) {
                // Keeps only rows whose `tipo_jugador` is "C". For example, a reply with three
                // challenges, one "C" and two others, shows a single row.
                retosList = response.retos.filter { o -> o.tipo_jugador == "C" } as ArrayList<retoPendiente>
                // A fresh adapter and layout manager are built for every reply, including after a
                // swipe refresh, replacing the previous ones.
                val adapter = RetosPendientesAdapter(this, retosList)
                val layoutManager = LinearLayoutManager(baseContext)
                recyclerViewRetos.layoutManager = layoutManager
                recyclerViewRetos.adapter = adapter
                // One listener serves both buttons of every row. `adapter.position` picks the row
                // and the tapped view's id picks the action.
                adapter.setOnCLickListener(View.OnClickListener {
                    val reto_id=retosList[adapter.position].reto_id
                    Log.d("ret",reto_id.toString())
                    // Only the ids are compared. `findViewById` returns the first `btnAceptar` in
                    // the hierarchy, which carries the same id as the one in each row.
                    if (it.id == findViewById<Button>(R.id.btnAceptar).id) {
                        // "S" accepts the challenge. The reject branch sends the same request type
                        // with "N".
                        apiViewModel.fetchAceptarReto(AceptarRetoRequest(reto_id, "S"))
                        retoAceptado = true
                        jugando = true
                        // Only this tap's observer stays, so an earlier row's is not run again.
                        apiViewModel.aceptarRetoLiveData.removeObservers(this)
                        apiViewModel.aceptarRetoLiveData.observe(this, Observer { aceptarResponse ->
                            if (aceptarResponse != null) {
                                // `toInt` throws `NumberFormatException` if the reply's
                                // `tipo_reto` is not numeric.
                                preferences.tipo_reto= aceptarResponse.tipo_reto.toInt()
                                // Questions are requested only after the accept reply arrives,
                                // using the `reto_id` captured when the row was tapped.
                                apiViewModel.fetchPreguntas(PreguntasRequest(reto_id))
                                apiViewModel.preguntasLiveData.removeObservers(this)
                                apiViewModel.preguntasLiveData.observe(this, Observer {preguntasResponse->
                                    if(preguntasResponse!=null){
                                        // Written to the package-level `preguntasResponse` before
                                        // `TriviaActivity` is started.
                                        mx.Welvator.EverestApp.activities.preguntasResponse = preguntasResponse
                                        errorResponse=null
                                        startActivity<TriviaActivity>()
                                        // Cleared so that a later row's observer does not get
                                        // these questions.
                                        apiViewModel.preguntasLiveData.value = null
                                    }else{
                                        // A toast appears only when `preferences.error` is set.
                                        // The server's `mensaje` in `errorResponse` is preferred
                                        // over the fixed text, and both flags are then reset so a
                                        // later null stays silent.
                                        if(preferences.error){
                                            val mensaje= errorResponse?.mensaje
                                            if (mensaje!= null){
                                                Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show()
                                            }else {
                                                Toast.makeText(this, "Error intentar continuar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT)
                                                        .show()
                                            }
                                            preferences.error=false
                                        }
                                        errorResponse=null
                                    }
                                })
                                // Set as soon as the accept reply arrives, before the questions
                                // reply comes back.
                                preferences.estatus_reto= "A"
                                // Cleared so that a later row's observer does not take this
                                // reply as its own.
                                apiViewModel.aceptarRetoLiveData.value = null

                            } else {
                                if (preferences.error) {
                                    val mensaje= errorResponse?.mensaje
                                    if (mensaje!= null){
                                        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show()
                                    }else {
                                        Toast.makeText(
                                            this,
                                            "Error al intentar aceptar el reto, por favor intentalo de nuevo en unos minutos.",
                                            Toast.LENGTH_SHORT
                                        )
                                                .show()
                                    }
                                    preferences.error = false
                                }
                                errorResponse=null
                            }
                        })
                    }else if (it.id == findViewById<Button>(R.id.btnRechazar).id) {
                        apiViewModel.fetchAceptarReto(AceptarRetoRequest(reto_id, "N"))
                        apiViewModel.aceptarRetoLiveData.removeObservers(this)
                        apiViewModel.aceptarRetoLiveData.observe(this, Observer { rechazarResponse ->
                            if (rechazarResponse != null) {
                                // `existe_reto` becomes "N" only on a non-null reply to the
                                // rejection.
                                preferences.existe_reto="N"
                                apiViewModel.aceptarRetoLiveData.value = null
                            } else {
                                // Same error handling as the accept path, with its own fallback
                                // text.
                                if (preferences.error) {
                                    val  mensaje= errorResponse?.mensaje
                                    if (mensaje!= null){
                                        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show()
                                    }else {
                                        Toast.makeText(this, "Error al intentar rechazar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT)
                                                .show()
                                    }
                                    preferences.error = false
                                }
                                errorResponse=null
                            }
                        })
                    }
                    // The row is removed as soon as the request is sent, without waiting for the
                    // reply. A failed accept or reject still hides the row until the next refresh.
                    retosList.removeAt(adapter.position)
                    adapter.notifyItemRemoved(adapter.position)
                    adapter.notifyDataSetChanged()
                    recyclerViewRetos?.layoutManager = layoutManager
                    recyclerViewRetos?.adapter = adapter
                })

                adapter.notifyDataSetChanged()
                // The refresh spinner is stopped once the new list is in place.
                swipeRetos.isRefreshing = false
                // Reset so that a repeated delivery of the same reply does not rebuild the list.
                apiViewModel.retosPendietesLiveData.value = null
            } else {
                if (preferences.error) {
                    Toast.makeText(this, "Error al intentar obtener la información del servidor", Toast.LENGTH_SHORT).show()
                    preferences.error = false
                    // On failure the spinner is stopped only inside this branch, that is, when the
                    // error flag was set.
                    swipeRetos.isRefreshing = false
                }
            }
        })
        // The swipe only re-issues the request. The observer above rebuilds the list when the
        // reply arrives.
        swipeRetos.setOnRefreshListener {
            apiViewModel.fetchRetosPendientes()
        }
        // Anko's coroutine `onClick` runs this handler in a coroutine on the main thread.
        buttonBackRetos.onClick {
            onBackPressed()
        }
    }
}
