/*
 * Shows the signed-in user's name, photo and stored point total, and lists their history fetched
 * through ApiViewModel. The activity starts the fetch, and a LiveData observer fills a
 * RecyclerView when data arrives. On failure it shows a toast when the shared preferences error
 * flag is set. Pull-to-refresh repeats the fetch, and the same observer stops the spinner in both
 * cases.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_historial.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.HistorialAdapter
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.HistorialResponse
import mx.Welvator.EverestApp.models.MensajeHistorial
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.sdk27.coroutines.onClick

class HistorialActivity : AppCompatActivity() {
    /**
     * Holds the last received history messages; null until the first response arrives.
     */
    var historialList: List<MensajeHistorial>? = null
    var lista: RecyclerView? = null
    var adapter: HistorialAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    private lateinit var apiViewModel: ApiViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historial)

        Glide.with(this).load(R.drawable.logo_devlyn).into(imageViewLogoLinealHistorial)
        // loginResponse must already be set when this screen opens, or the !! throws here.
        textViewNombre2.text = loginResponse!!.usuario.nombre
        Glide.with(this).load(loginResponse!!.usuario.foto).into(imageViewFotoPerfil2)

        // The points come from local preferences, not from the history response.
        textViewPuntos.text = "${preferences.puntos_acumulados}pts."

        buttonBackHistorial.onClick {
            onBackPressed()
        }

        // The ViewModel outlives configuration changes, so its LiveData can still hold a value
        // from before a rotation.
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        apiViewModel.fetchHistorial()
        apiViewModel.historialLiveData.observe(this, object : Observer<HistorialResponse> {
            override fun onChanged(response: HistorialResponse?) {
                if (response != null) {
                    historialList = response.mensaje

                    // Each response builds a new layout manager and adapter rather than updating
                    // the existing ones.
                    lista = findViewById<RecyclerView>(R.id.recyclerViewHistorial)
                    layoutManager = LinearLayoutManager(this@HistorialActivity)
                    adapter = HistorialAdapter(this@HistorialActivity, historialList!!)
                    lista?.layoutManager = layoutManager
                    lista?.adapter = adapter

                    swipeHistorial.isRefreshing = false

                    // Clearing the value stops a retained response from being shown again. The
                    // null it sets reaches this observer and falls to the error branch, which only
                    // acts when the error flag is set.
                    apiViewModel.historialLiveData.value = null
                } else if (preferences.error) {
                    Toast.makeText(this@HistorialActivity, "Error al intentar obtener las campañas del servidor", Toast.LENGTH_SHORT).show()
                    // Resetting the flag makes the toast appear once per failed fetch.
                    preferences.error = false
                    swipeHistorial.isRefreshing = false
                }
            }
        })

        // Refresh only starts a new fetch; the observer above turns the spinner off.
        swipeHistorial.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                apiViewModel.fetchHistorial()
            }
        })
    }
}
