/*
 * Shows the outcome of a finished challenge from the top-level finalizarResponse. It sets the
 * hits, points, level-up and percentage texts, then picks an image and a sound from
 * preferences.tipo_reto and es_ganador. The response must be set before this screen starts; if it
 * is null, only a toast appears. The home button clears the response and restarts MainActivity in
 * a new task.
 */
package mx.Welvator.EverestApp.activities

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_resultado.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.utils.TIPO_RETO_MUERTE_SUBITA
import mx.Welvator.EverestApp.utils.TIPO_RETO_PERSONAL
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class ResultadoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_resultado)
            if(finalizarResponse != null ) {
                // For example, 7 correct of 10 reads "Aciertos: 7/10"; a null mensaje prints
                // "null" in the text.
                textViewAciertos.text = "Aciertos: ${finalizarResponse!!.mensaje?.total_correctas}/${finalizarResponse!!.mensaje?.total_preguntas}"
                textViewPuntosGanados.text = "Puntos ganados: ${finalizarResponse!!.mensaje?.puntos_ganados}"

                // subio_nivel is force-unwrapped, and only the exact value "S" counts as a
                // level-up.
                if (finalizarResponse!!.subio_nivel!!.subio == "S") {
                    textViewNivel.text = "Subiste de nivel"
                } else {
                    textViewNivel.text = "No subiste de nivel"
                }
                textViewPorcentaje.text = "Porcentaje: ${finalizarResponse!!.mensaje?.porcentaje}%"

                // In sudden death, points and percentage are hidden.
                if (preferences.tipo_reto == TIPO_RETO_MUERTE_SUBITA) {
                    textViewPuntosGanados.visibility = View.GONE
                    textViewPorcentaje.visibility = View.GONE
                }

                // A personal game always shows the good-work image, whatever es_ganador holds.
                if (preferences.tipo_reto == TIPO_RETO_PERSONAL) {
                    Glide.with(this).load(R.drawable.buen_trabajo).into(imageViewGanaste)
                    // Each player releases itself when playback completes, so none is kept or
                    // stopped by the activity.
                    MediaPlayer.create(this, R.raw.completado).apply { setOnCompletionListener { it.release() } }.start()
                } else {
                    // es_ganador is force-unwrapped here, so a non-personal result without it
                    // throws.
                    if (finalizarResponse!!.mensaje?.es_ganador!! == "S") {
                        Glide.with(this).load(R.drawable.ganaste).into(imageViewGanaste)
                        MediaPlayer.create(this, R.raw.completado).apply { setOnCompletionListener { it.release() } }.start()
                    } else if (finalizarResponse!!.mensaje?.es_ganador!! == "N") {
                        Glide.with(this).load(R.drawable.perdiste).into(imageViewGanaste)
                        MediaPlayer.create(this, R.raw.perdiste).apply { setOnCompletionListener { it.release() } }.start()

                    } else {
                        Glide.with(this).load(R.drawable.empate).into(imageViewGanaste)
                        MediaPlayer.create(this, R.raw.perdiste).apply { setOnCompletionListener { it.release() } }.start()
                    }
                }
            }else toast("Hubo un error al tratar de cargar los datos.")

        buttonInicio.onClick {
            // Cleared first, so opening this screen again without a new response only shows the
            // error toast.
            finalizarResponse = null
            val home = Intent(this@ResultadoActivity, MainActivity::class.java)
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Together with NEW_TASK this drops the whole back stack, so Back from MainActivity
            // cannot return to this result.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(home)
        }
    }
}
