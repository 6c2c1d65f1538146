/*
 * Shows the user's profile: points from preferences right away, then name, position, level,
 * available games and photo from the server reply. ApiViewModel.fetchPerfil runs on create, on
 * every resume and on each pull-to-refresh, and a single perfilLiveData observer fills the views.
 * After a successful reply the observer sets the LiveData back to null, so the same value is not
 * applied again. A null value is acted on only when preferences.error is set: it shows a toast,
 * clears the flag and stops the refresh spinner.
 */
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

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class PerfilActivity : AppCompatActivity() {
    private lateinit var apiViewModel: ApiViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfil)
        Glide.with(this).load(R.drawable.logo_devlyn).into(findViewById<ImageView>(R.id.imageViewLogoLinealPerfil))
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        // onResume also fetches, so opening the screen sends two profile requests: one here and
        // one on the first resume.
        apiViewModel.fetchPerfil()
        // Points come from preferences rather than the profile reply, so they show what the last
        // login fetch stored.
        findViewById<TextView>(R.id.textViewPuntos).text = "Puntos: " + preferences.puntos_acumulados
        apiViewModel.perfilLiveData.observe(this, object : Observer<PerfilResponse?> {
            override fun onChanged(response: PerfilResponse?) {
                if (response != null) {
                    findViewById<TextView>(R.id.textViewNombreTrivia).text = response.mensaje.nombre
                    findViewById<TextView>(R.id.textViewCategoria).text = response.mensaje.puesto
                    findViewById<TextView>(R.id.textViewNivel).text = response.mensaje.nivel
                    findViewById<TextView>(R.id.textViewPartidas).text = "Partidas disponibles: " + response.mensaje.partidas_disponibles
                    findViewById<SwipeRefreshLayout>(R.id.swipePerfil).isRefreshing = false
                    // The photo is read from preferences.foto_perfil, not from the profile reply.
                    Glide.with(this@PerfilActivity).load(preferences.foto_perfil).into(findViewById<ImageView>(R.id.imageViewFotoPerfil))
                    apiViewModel.perfilLiveData.value = null
                } else if (preferences.error) {
                    Toast.makeText(this@PerfilActivity, "Error al intentar obtener la información del servidor", Toast.LENGTH_SHORT).show()
                    preferences.error = false
                    findViewById<SwipeRefreshLayout>(R.id.swipePerfil).isRefreshing = false
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipePerfil).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                apiViewModel.fetchPerfil()
            }
        })
        findViewById<ImageView>(R.id.buttonBackPerfil).onClick { onBackPressed() }
        findViewById<ImageView>(R.id.imageViewCamera).onClick { startActivity<AvatarActivity>() }
    }

    override fun onResume() {
        super.onResume()
        apiViewModel.fetchPerfil()
    }
}
