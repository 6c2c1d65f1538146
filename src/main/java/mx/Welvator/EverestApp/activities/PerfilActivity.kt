package mx.Welvator.EverestApp.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.PerfilResponse
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class PerfilActivity : AppCompatActivity() {
    private lateinit var apiViewModel: ApiViewModel

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil)
        Glide.with(this).load(Integer.valueOf(R.drawable.logo_devlyn)).into(findViewById(R.id.imageViewLogoLinealPerfil) as ImageView)
        // The same ViewModel instance survives rotation, so LiveData keeps its last value.
        val viewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        apiViewModel = viewModel
        viewModel.fetchPerfil()
        (findViewById(R.id.textViewPuntos) as TextView).setText("Puntos: " + preferences.puntos_acumulados)
        apiViewModel.perfilLiveData.observe(this, object : Observer<PerfilResponse?> {
            override fun onChanged(response: PerfilResponse?) {
                if (response != null) {
                    (findViewById(R.id.textViewNombreTrivia) as TextView).setText(response.mensaje.nombre)
                    (findViewById(R.id.textViewCategoria) as TextView).setText(response.mensaje.puesto)
                    (findViewById(R.id.textViewNivel) as TextView).setText(response.mensaje.nivel)
                    (findViewById(R.id.textViewPartidas) as TextView).setText("Partidas disponibles: " + response.mensaje.partidas_disponibles)
                    (findViewById(R.id.swipePerfil) as SwipeRefreshLayout).setRefreshing(false)
                    // The photo comes from preferences rather than the fetched profile.
                    Glide.with(this@PerfilActivity).load(preferences.foto_perfil).into(findViewById(R.id.imageViewFotoPerfil) as ImageView)
                    // Clearing stops a re-attached observer replaying this response; the null
                    // lands in the else branch.
                    apiViewModel.perfilLiveData.value = null
                } else if (preferences.error) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this@PerfilActivity, "Error al intentar obtener la información del servidor", 0).show()
                    // Reset so each failure shows one toast.
                    preferences.error = false
                    (findViewById(R.id.swipePerfil) as SwipeRefreshLayout).setRefreshing(false)
                }
            }
        })
        (findViewById(R.id.swipePerfil) as SwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            public override fun onRefresh() {
                // The spinner stops in the observer, on success or on error.
                apiViewModel.fetchPerfil()
            }
        })
        (findViewById(R.id.buttonBackPerfil) as ImageView).onClick({ onBackPressed() })
        (findViewById(R.id.imageViewCamera) as ImageView).onClick({ AnkoInternals.internalStartActivity(this@PerfilActivity, AvatarActivity::class.java, emptyArray<Pair<String, Any?>>()) })
    }

    protected override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, and on every return to the foreground.
        apiViewModel.fetchPerfil()
    }
}
