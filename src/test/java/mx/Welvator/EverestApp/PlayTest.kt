package mx.Welvator.EverestApp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_adversario.*
import kotlinx.android.synthetic.main.activity_campaign.*
import kotlinx.android.synthetic.main.activity_categoria.*
import kotlinx.android.synthetic.main.activity_finalizar_trivia.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_resultado.*
import kotlinx.android.synthetic.main.activity_trivia.*
import kotlinx.android.synthetic.main.adapter_campaign.view.*
import kotlinx.android.synthetic.main.adapter_categoria.view.*
import mx.Welvator.EverestApp.activities.AdversarioActivity
import mx.Welvator.EverestApp.activities.CampaignActivity
import mx.Welvator.EverestApp.activities.CategoriaActivity
import mx.Welvator.EverestApp.activities.FinalizarTriviaActivity
import mx.Welvator.EverestApp.activities.MainActivity
import mx.Welvator.EverestApp.activities.ResultadoActivity
import mx.Welvator.EverestApp.activities.TriviaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayTest : ScreenTest() {
    /** Answers the question on screen, rightly or not, and waits for the next one or the next screen. */
    private fun answer(trivia: TriviaActivity, right: Boolean) {
        val correcta = respuestas.getValue(trivia.textViewPregunta.text.toString())
        val numero = trivia.textViewNumeroPregunta.text.toString()
        val opcion = (0..3).map { row(trivia.recyclerViewTrivia, it) }
            .first { (it.findViewById<TextView>(R.id.textViewPregunta).text.toString() == correcta) == right }
        click(opcion)
        waitFor("the answer") { trivia.textViewNumeroPregunta.text.toString() != numero || shadowOf(trivia).peekNextStartedActivity() != null }
    }

    /** From the main screen: the play mode, the first campaign, the first category and the wager. */
    private fun choose(main: MainActivity, modo: Int, apuesta: String): CategoriaActivity {
        click(main.buttonJugar)
        click(popup().contentView.findViewById(modo))
        val campaign = follow(main, CampaignActivity::class.java)
        click(row(campaign.recyclerViewCampaign, 0))
        click(campaign.buttonSiguienteCampaign)
        val categoria = follow(campaign, CategoriaActivity::class.java)
        val fila = row(categoria.recyclerViewCategoria, 0)
        waitFor("the check") { fila.imageViewChecked.drawable != null }
        click(fila)
        click(categoria.buttonSiguienteCategoria)
        val popup = popup().contentView
        popup.findViewById<EditText>(R.id.editTextPuntos).setText(apuesta)
        click(popup.findViewById(R.id.buttonComenzar))
        return categoria
    }

    @Test
    fun personalGameFromThePlayPopupToTheResult() {
        val main = loginAs("ana", "ana123")
        val categoria = choose(main, R.id.buttonPersonal, "10")
        val trivia = follow(categoria, TriviaActivity::class.java)
        assertEquals("1/3", trivia.textViewNumeroPregunta.text.toString())
        assertEquals("Ana López", trivia.findViewById<TextView>(R.id.textViewNombreTrivia).text.toString())
        answer(trivia, true)
        assertEquals("2/3", trivia.textViewNumeroPregunta.text.toString())
        answer(trivia, false)
        assertEquals("3/3", trivia.textViewNumeroPregunta.text.toString())
        answer(trivia, true)
        val resultado = follow(trivia, ResultadoActivity::class.java)
        assertEquals("Aciertos: 2/3", resultado.textViewAciertos.text.toString())
        assertEquals("Puntos ganados: 20", resultado.textViewPuntosGanados.text.toString())
        assertEquals("No subiste de nivel", resultado.findViewById<TextView>(R.id.textViewNivel).text.toString())
        assertEquals("Porcentaje: 66%", resultado.textViewPorcentaje.text.toString())
        click(resultado.buttonInicio)
        val inicio = shadowOf(resultado).nextStartedActivity
        assertEquals(MainActivity::class.java.name, inicio.component!!.className)
        assertTrue(inicio.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("270pts.", start(MainActivity::class.java, inicio).textViewPuntos.text.toString())
    }

    @Test
    fun duelChallengerPlaysThenTheOpponentAcceptsAndPlays() {
        val beto = loginAs("beto", "beto123")
        val categoria = choose(beto, R.id.buttonManoaMano, "30")
        val adversario = follow(categoria, AdversarioActivity::class.java)
        waitFor("the players") { adversario.recyclerViewAdversario.adapter?.itemCount == 4 }
        adversario.searchCategoria2.setText("CAR")
        waitFor("the search") { adversario.recyclerViewAdversario.adapter?.itemCount == 1 }
        click(row(adversario.recyclerViewAdversario, 0))
        click(adversario.buttonSiguienteAdversario)
        val trivia = follow(adversario, TriviaActivity::class.java)
        repeat(3) { answer(trivia, true) }
        val enviado = follow(trivia, FinalizarTriviaActivity::class.java)
        click(enviado.buttonOk)
        follow(enviado, MainActivity::class.java)

        val carla = loginAs("carla", "carla123")
        waitFor("the accept popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        click(popup().contentView.findViewById(R.id.textViewAceptar))
        val suyo = follow(carla, TriviaActivity::class.java)
        answer(suyo, false)
        assertEquals("2/3", suyo.textViewNumeroPregunta.text.toString())
        repeat(2) { answer(suyo, true) }
        val resultado = follow(suyo, ResultadoActivity::class.java)
        assertEquals("Aciertos: 2/3", resultado.textViewAciertos.text.toString())
        assertEquals("Puntos ganados: -30", resultado.textViewPuntosGanados.text.toString())
    }
}
