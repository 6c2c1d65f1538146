/*
 * Robolectric tests of playing: a personal game from the play popup to its result, duels and
 * sudden-death challenges played by both sides, a challenge the server will not finish, choosing
 * campaigns and categories, and the popup for an unfinished challenge. choose takes the main
 * screen, a mode button and a wager text. From there the tests follow AdversarioActivity for
 * duels, then TriviaActivity, then ResultadoActivity or FinalizarTriviaActivity. Results are
 * checked by their text and by the middle-pixel colour of the result image, which tells which
 * image was loaded. Some tests call the server with post to change a challenge without the app
 * knowing.
 */
package mx.Welvator.EverestApp

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PlayTest : ScreenTest() {
    /** The challenged player logs in and accepts from the main screen's popup. */
    private fun acceptAs(usuario: String): TriviaActivity {
        // Builds the password as the user name followed by 123, matching every login in these
        // tests.
        val main = loginAs(usuario, "${usuario}123")
        waitFor("the accept popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        click(popup().contentView.findViewById(R.id.textViewAceptar))
        return follow(main, TriviaActivity::class.java)
    }

    @Test
    fun personalGameFromThePlayPopupToTheResult() {
        val main = loginAs("ana", "ana123")
        val categoria = choose(main, R.id.buttonPersonal, "10")
        val trivia = follow(categoria, TriviaActivity::class.java)
        // A personal game has three questions, counted n/3.
        assertEquals("1/3", trivia.textViewNumeroPregunta.text.toString())
        assertEquals("Ana López", trivia.findViewById<TextView>(R.id.textViewNombreTrivia).text.toString())
        answer(trivia, true)
        assertEquals("2/3", trivia.textViewNumeroPregunta.text.toString())
        answer(trivia, false)
        assertEquals("3/3", trivia.textViewNumeroPregunta.text.toString())
        answer(trivia, true)
        val resultado = follow(trivia, ResultadoActivity::class.java)
        // The answers given are right, wrong, right. That is 2 of 3, shown as 66% because 2/3 =
        // 66.67 is cut down rather than rounded.
        assertEquals("Aciertos: 2/3", resultado.textViewAciertos.text.toString())
        assertEquals("Puntos ganados: 20", resultado.textViewPuntosGanados.text.toString())
        assertEquals("No subiste de nivel", resultado.findViewById<TextView>(R.id.textViewNivel).text.toString())
        assertEquals("Porcentaje: 66%", resultado.textViewPorcentaje.text.toString())
        // Only the RGB of the middle pixel is compared. It must match the image used for this
        // result.
        assertEquals(0x3C8CDC, color(resultado.imageViewGanaste))
        click(resultado.buttonInicio)
        val inicio = shadowOf(resultado).nextStartedActivity
        assertEquals(MainActivity::class.java.name, inicio.component!!.className)
        // Inicio starts MainActivity with CLEAR_TASK, so the main screen is built new from that
        // intent.
        assertTrue(inicio.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val main2 = start(MainActivity::class.java, inicio)
        // Ana had 250 points at login, and the 20 points won here make 270pts.
        waitFor("the new points") { main2.textViewPuntos.text.toString() == "270pts." }
    }

    @Test
    fun duelChallengerPlaysThenTheOpponentAcceptsAndPlays() {
        val beto = loginAs("beto", "beto123")
        val categoria = choose(beto, R.id.buttonManoaMano, "30")
        val adversario = follow(categoria, AdversarioActivity::class.java)
        waitFor("the players") { adversario.recyclerViewAdversario.adapter?.itemCount == 4 }
        adversario.searchCategoria2.setText("CAR")
        // "CAR" in upper case still finds one of the 4 players, so the search ignores case.
        waitFor("the search") { adversario.recyclerViewAdversario.adapter?.itemCount == 1 }
        click(row(adversario.recyclerViewAdversario, 0))
        click(adversario.buttonSiguienteAdversario)
        val trivia = follow(adversario, TriviaActivity::class.java)
        repeat(3) { answer(trivia, true) }
        // The challenger's three answers end on FinalizarTriviaActivity, not on a result, because
        // the opponent has still to play.
        val enviado = follow(trivia, FinalizarTriviaActivity::class.java)
        click(enviado.buttonOk)
        follow(enviado, MainActivity::class.java)

        val suyo = acceptAs("carla")
        answer(suyo, false)
        assertEquals("2/3", suyo.textViewNumeroPregunta.text.toString())
        repeat(2) { answer(suyo, true) }
        val resultado = follow(suyo, ResultadoActivity::class.java)
        assertEquals("Aciertos: 2/3", resultado.textViewAciertos.text.toString())
        // Carla gets 2 of 3 against beto's 3 of 3, and her result shows the whole 30-point wager
        // as lost.
        assertEquals("Puntos ganados: -30", resultado.textViewPuntosGanados.text.toString())
        assertEquals(0xBE3232, color(resultado.imageViewGanaste))
    }

    @Test
    fun aChallengeTheServerWillNotFinishIsSentAgainAfterAPause() {
        val beto = loginAs("beto", "beto123")
        val adversario = follow(choose(beto, R.id.buttonManoaMano, "10"), AdversarioActivity::class.java)
        click(row(adversario.recyclerViewAdversario, 0))
        click(adversario.buttonSiguienteAdversario)
        val trivia = follow(adversario, TriviaActivity::class.java)
        repeat(2) { answer(trivia, true) }
        // The last answer reaches the server, and the challenge is finished elsewhere before this phone asks.
        val reto = mx.Welvator.EverestApp.activities.triviaResponse!!.mensaje[0].reto_id
        val token = mx.Welvator.EverestApp.utils.preferences.token
        row(trivia.recyclerViewTrivia, 0).performClick()
        // Polls the server until no question is left for this reto, meaning the last answer has
        // been stored.
        waitFor("the answer", running = false) { post("api/obtener_preguntas", """{"reto_id":$reto}""", token).getAsJsonArray("mensaje").size() == 0 }
        // The challenge is finished here first, so the app's own finish request is refused with
        // the toast below.
        post("api/finalizar_reto", """{"id":$reto}""", token)
        waitForToast("Este reto no está en juego")
        val mostrados = ShadowToast.shownToastCount()
        // Idling the main looper for about 300 ms of real time shows no new toast, so the app does
        // not retry at once.
        repeat(30) { idle(); Thread.sleep(10) }
        assertEquals(mostrados, ShadowToast.shownToastCount())
        // Moving the main looper's clock 3 seconds ahead lets the delayed attempt run, which shows
        // exactly one more toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor("the next attempt") { ShadowToast.shownToastCount() == mostrados + 1 }
    }

    /** The colour in the middle of the image a view shows: each placeholder has its own. */
    private fun color(view: android.widget.ImageView): Int {
        // The image is set later, so the check waits until the drawable is a BitmapDrawable.
        waitFor("the image") { view.drawable is BitmapDrawable }
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB is compared.
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) and 0xFFFFFF
    }

    @Test
    fun campaignsAreSearchedChosenAndRefreshed() {
        loginAs("diego", "diego123")
        val campaign = start(CampaignActivity::class.java)
        waitFor("the campaigns") { campaign.recyclerViewCampaign.adapter?.itemCount == 2 }
        click(campaign.buttonSiguienteCampaign)
        // Siguiente with no campaign chosen shows a toast instead of going on.
        waitForToast("Selecciona una campaña antes de continuar")
        campaign.searchCampaign.setText("INV")
        // The count is read right after setText, with no wait, so the filter is applied at once.
        // "INV" matches one of the 2 campaigns.
        assertEquals(1, campaign.recyclerViewCampaign.adapter!!.itemCount)
        click(row(campaign.recyclerViewCampaign, 0))
        // Tapping the filtered row stores its campania, 2, and paints the row with
        // colorGreenLight.
        assertEquals(2, mx.Welvator.EverestApp.utils.preferences.campania)
        val verde = app.getColor(R.color.colorGreenLight)
        assertEquals(verde, (row(campaign.recyclerViewCampaign, 0).campaignAdapterContainer.background as android.graphics.drawable.ColorDrawable).color)
        campaign.searchCampaign.setText("")
        assertEquals(2, campaign.recyclerViewCampaign.adapter!!.itemCount)
        refresh(campaign.swipeContainer)
        click(campaign.buttonSiguienteCampaign)
        // After the refresh, Siguiente starts no activity, so the refresh has taken back the
        // chosen campaign.
        assertEquals(null, shadowOf(campaign).nextStartedActivity)
    }

    @Test
    fun categoriesAreToggledSearchedAndRefreshed() {
        val main = loginAs("diego", "diego123")
        click(main.buttonJugar)
        click(popup().contentView.findViewById(R.id.buttonPersonal))
        val campaign = follow(main, CampaignActivity::class.java)
        click(row(campaign.recyclerViewCampaign, 0))
        click(campaign.buttonSiguienteCampaign)
        val categoria = follow(campaign, CategoriaActivity::class.java)
        assertEquals(listOf("Historia", "Ciencia"), (0..1).map { row(categoria.recyclerViewCategoria, it).textViewCategoriaAdapter.text.toString() })
        click(categoria.buttonSiguienteCategoria)
        waitForToast("Selecciona al menos una categoría antes de continuar.")
        val historia = row(categoria.recyclerViewCategoria, 0)
        // The check image must be loaded before the tap.
        waitFor("the check") { historia.imageViewChecked.drawable != null }
        click(historia)
        // Each tap toggles the category's id in categoriasSeleccionadas: Historia adds 1, and a
        // second tap removes it.
        assertEquals(listOf(1), mx.Welvator.EverestApp.adapters.categoriasSeleccionadas)
        click(historia)
        assertEquals(emptyList<Int>(), mx.Welvator.EverestApp.adapters.categoriasSeleccionadas)
        categoria.searchCategoria.setText("cien")
        assertEquals("Ciencia", row(categoria.recyclerViewCategoria, 0).textViewCategoriaAdapter.text.toString())
        val ciencia = row(categoria.recyclerViewCategoria, 0)
        waitFor("the check") { ciencia.imageViewChecked.drawable != null }
        click(ciencia)
        // Ciencia is in filtered row 0 but stores id 2, so the ids follow the category, not the
        // row position.
        assertEquals(listOf(2), mx.Welvator.EverestApp.adapters.categoriasSeleccionadas)
        click(categoria.buttonSiguienteCategoria)
        click(popup().contentView.findViewById(R.id.buttonComenzar))
        // Comenzar with no wager shows a toast, leaves the popup open and starts nothing.
        waitForToast("Ingresa los puntos a apostar")
        assertTrue(popup().isShowing)
        assertEquals(null, shadowOf(categoria).nextStartedActivity)
        popup().dismiss()
        refresh(categoria.swipeCategorias)
        // The refresh clears the chosen categories and lists both again.
        assertEquals(emptyList<Int>(), mx.Welvator.EverestApp.adapters.categoriasSeleccionadas)
        assertEquals(2, categoria.recyclerViewCategoria.adapter!!.itemCount)
    }

    @Test
    fun anUnfinishedChallengeIsFinishedOrContinuedInsteadOfStartingAnother() {
        val main = loginAs("ana", "ana123")
        // Challenges started elsewhere (another phone) after this log in.
        val empezar = { post("api/iniciar_reto", """{"tipo_reto":1,"campania":1,"categorias":"2","apuesta":0,"contrincante":null}""",
            tokenOf("ana")).getAsJsonArray("mensaje")[0].asJsonObject.get("reto_id").asInt }
        // A personal challenge is started for ana on the server before she chooses a game on the
        // phone.
        empezar()
        val categoria = choose(main, R.id.buttonPersonal, "10")
        waitFor("the pending challenge") { popup().contentView.findViewById<View>(R.id.textViewFinalizar) != null }
        click(popup().contentView.findViewById(R.id.textViewFinalizar))
        waitForToast("El reto se ha finalizado correctamente.")
        // Finalizar ends the unfinished challenge with a toast and starts no trivia.
        assertEquals(null, shadowOf(categoria).nextStartedActivity)

        // A second challenge is started, and this time Continuar opens the trivia for that very
        // reto.
        val reto = empezar()
        val otra = choose(main, R.id.buttonPersonal, "10")
        waitFor("the pending challenge") { popup().contentView.findViewById<View>(R.id.textViewContinuar) != null }
        click(popup().contentView.findViewById(R.id.textViewContinuar))
        val trivia = follow(otra, TriviaActivity::class.java)
        assertEquals(reto, mx.Welvator.EverestApp.activities.preguntasResponse!!.numero_reto)
        assertEquals("1/3", trivia.textViewNumeroPregunta.text.toString())
        // The first question shown is the fourth key of the inherited respuestas map.
        assertEquals(respuestas.keys.elementAt(3), trivia.textViewPregunta.text.toString())
    }

    @Test
    fun opponentsNeedAWagerTheyCanCoverAndAChoice() {
        val main = loginAs("diego", "diego123")
        val adversario = follow(choose(main, R.id.buttonManoaMano, "500"), AdversarioActivity::class.java)
        // With a wager of 500 the opponents are not loaded, and this toast is shown.
        waitForToast("Error al intentar obtener las campañas del servidor")
        click(adversario.buttonSiguienteAdversario)
        // Siguiente with no opponent chosen gives its own toast and starts nothing.
        waitForToast("Selecciona un usuario antes de continuar")
        assertEquals(null, shadowOf(adversario).nextStartedActivity)
    }

    @Test
    fun suddenDeathEndsAtTheFirstWrongAnswerAndItsResultHidesPoints() {
        val beto = loginAs("beto", "beto123")
        val adversario = follow(choose(beto, R.id.buttonReto, "20"), AdversarioActivity::class.java)
        waitFor("the players") { adversario.recyclerViewAdversario.adapter?.itemCount == 4 }
        val token = mx.Welvator.EverestApp.utils.preferences.token
        mx.Welvator.EverestApp.utils.preferences.token = "caducado"
        // A refused token makes the refresh fail with the session toast. The token is put back
        // before the search.
        refresh(adversario.swipeAdversario)
        assertEquals("Tu sesión no es válida, inicia sesión de nuevo", toast())
        mx.Welvator.EverestApp.utils.preferences.token = token
        adversario.searchCategoria2.setText("carla")
        click(row(adversario.recyclerViewAdversario, 0))
        click(adversario.buttonSiguienteAdversario)
        val trivia = follow(adversario, TriviaActivity::class.java)
        // In sudden death the challenger's first wrong answer ends the game at 1/3 and goes
        // straight to FinalizarTriviaActivity.
        answer(trivia, false)
        assertEquals("1/3", trivia.textViewNumeroPregunta.text.toString())
        follow(trivia, FinalizarTriviaActivity::class.java)

        val suyo = acceptAs("carla")
        answer(suyo, true)
        // Carla's second answer is wrong, so her game ends after two answers with 1 right.
        answer(suyo, false)
        val resultado = follow(suyo, ResultadoActivity::class.java)
        assertEquals("Aciertos: 1/3", resultado.textViewAciertos.text.toString())
        assertEquals(View.GONE, resultado.textViewPuntosGanados.visibility)
        // A sudden-death result hides both the points and the percentage.
        assertEquals(View.GONE, resultado.textViewPorcentaje.visibility)
        assertEquals(0x28AA46, color(resultado.imageViewGanaste))
    }
}
