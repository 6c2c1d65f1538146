/*
 * Robolectric tests of the challenge flow between players: the challenged player accepting or
 * refusing from the main screen's popup, the challenger's waiting popup, finishing a challenge,
 * and the pending-challenges list. Each test creates challenges with the inherited challenge
 * helper, logs in with loginAs, then drives the screens by clicking views and following the
 * activities they start. Server state is also read directly with post and tokenOf, so the app's
 * preferences can be checked against the server's answer. Some steps replace preferences.token
 * with a refused value and then restore it, so the order of those lines matters.
 */
package mx.Welvator.EverestApp

import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_resultado.*
import kotlinx.android.synthetic.main.activity_retospendientes.*
import kotlinx.android.synthetic.main.activity_trivia.*
import kotlinx.android.synthetic.main.adapter_retospendientes.view.*
import mx.Welvator.EverestApp.activities.ResultadoActivity
import mx.Welvator.EverestApp.activities.RetosPendientesActivity
import mx.Welvator.EverestApp.activities.TriviaActivity
import mx.Welvator.EverestApp.activities.preguntasResponse
import mx.Welvator.EverestApp.activities.retoAceptado
import mx.Welvator.EverestApp.utils.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChallengeTest : ScreenTest() {
    /**
     * Finds a TextView inside a popup's content view by id. The popup's views are not covered by
     * the activity layouts imported above, so they are looked up this way.
     */
    private fun text(popup: View, id: Int) = popup.findViewById<TextView>(id)

    @Test
    fun challengedPlayerAcceptsFromTheMainScreenAndPlays() {
        // A game of 3 questions earlier in the same run must not bound the challenge's 5.
        val juego = follow(choose(loginAs("carla", "carla123"), R.id.buttonPersonal, "0"), TriviaActivity::class.java)
        // Three right answers and the ResultadoActivity that follows finish that personal game
        // completely before the challenge is created.
        repeat(3) { answer(juego, true) }
        follow(juego, ResultadoActivity::class.java)
        // Beto challenges player 3, who is the one that gets the accept popup after logging in as
        // carla below. The returned reto id is compared later with the questions the app loads.
        val reto = challenge("beto", contrincante = 3)
        val main = loginAs("carla", "carla123")
        // Logging in is enough for the popup to open on its own. waitFor polls until the
        // application's latest popup window is showing.
        waitFor("the accept popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = popup().contentView
        assertEquals("Retador: Alberto Ruiz", text(popup, R.id.textViewRetador).text.toString())
        // With no apuesta argument passed to challenge, the wager shows as 10. The next test class
        // passes apuesta = 20 and gets "20".
        assertEquals("Puntos apuesta: 10", text(popup, R.id.textViewPuntos).text.toString())
        // A refused accept, then the popup again after a refresh and a second accept.
        val token = preferences.token
        // The token is swapped before the click so the accept request is refused with the session
        // toast. The saved token is put back right after, so the refresh and the second accept go
        // through.
        preferences.token = "caducado"
        click(text(popup, R.id.textViewAceptar))
        waitForToast("Tu sesión no es válida, inicia sesión de nuevo")
        preferences.token = token
        refresh(main.swipeMain)
        // After the refresh the popup is shown again, so popup() is asked anew instead of reusing
        // the old content view.
        click(text(popup().contentView, R.id.textViewAceptar))
        val trivia = follow(main, TriviaActivity::class.java)
        // The accept must start only one activity: once follow has taken the TriviaActivity, no
        // other started intent is left.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertTrue(retoAceptado)
        assertEquals(reto, preguntasResponse!!.numero_reto)
        assertEquals("A", preferences.estatus_reto)
        // Five questions are counted 1/5 to 5/5, even though the earlier game had 3. Answering all
        // of them right gives Aciertos: 5/5.
        repeat(5) {
            assertEquals("${it + 1}/5", trivia.textViewNumeroPregunta.text.toString())
            answer(trivia, true)
        }
        assertEquals("Aciertos: 5/5", follow(trivia, ResultadoActivity::class.java).textViewAciertos.text.toString())
    }

    @Test
    fun challengedPlayerRejects() {
        challenge("beto", contrincante = 3)
        loginAs("carla", "carla123")
        waitFor("the accept popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = popup()
        click(text(popup.contentView, R.id.textViewRechazar))
        // The popup closing is the sign that the rejection has been handled.
        waitFor("the popup to close") { !popup.isShowing }
        assertEquals("N", preferences.existe_reto)
        // The server's obtener_lugares_jugadores answer, asked with carla's own token, must agree
        // with the stored preference that no challenge remains.
        assertEquals("N", post("api/obtener_lugares_jugadores", "{}", tokenOf("carla")).get("existe_reto").asString)
    }

    @Test
    fun waitingChallengerAndAcceptedChallengeOnJugar() {
        val reto = challenge("beto", contrincante = 3)
        val beto = loginAs("beto", "beto123")
        // Right after creating the challenge, beto sees estatus_reto P and tipo_jugador_reto R.
        assertEquals("P" to "R", preferences.estatus_reto to preferences.tipo_jugador_reto)
        click(beto.buttonJugar)
        val espera = popup()
        // The challenger's waiting popup hides the reject option, and its accept option only
        // closes the popup.
        assertEquals(View.GONE, text(espera.contentView, R.id.textViewRechazar).visibility)
        click(text(espera.contentView, R.id.textViewAceptar))
        assertFalse(espera.isShowing)

        // Carla accepts through the API rather than the UI, so logging in as carla afterwards
        // reads estatus_reto A and tipo_jugador_reto C.
        post("api/aceptar_reto", """{"reto_id":$reto,"aceptado":"S"}""", tokenOf("carla"))
        val carla = loginAs("carla", "carla123")
        assertEquals("A" to "C", preferences.estatus_reto to preferences.tipo_jugador_reto)
        click(carla.buttonJugar)
        val pendiente = popup().contentView
        // In carla's popup Continuar is INVISIBLE, so only Finalizar can be used.
        assertEquals(View.INVISIBLE, text(pendiente, R.id.textViewContinuar).visibility)
        click(text(pendiente, R.id.textViewFinalizar))
        waitForToast("El reto se ha finalizado correctamente.")
        assertEquals("N", preferences.existe_reto)
    }

    @Test
    fun finishingAChallengeTheServerRefusesShowsItsMessage() {
        val reto = challenge("beto", contrincante = 3)
        // The challenge is accepted on the server before beto logs in, so beto reads A and R.
        post("api/aceptar_reto", """{"reto_id":$reto,"aceptado":"S"}""", tokenOf("carla"))
        val beto = loginAs("beto", "beto123")
        assertEquals("A" to "R", preferences.estatus_reto to preferences.tipo_jugador_reto)
        click(beto.buttonJugar)
        click(text(popup().contentView, R.id.textViewFinalizar))
        // Finishing is refused here, and the server's own message is shown as the toast.
        // existe_reto then stays S because nothing was finished.
        waitForToast("Este reto no está en juego")
        assertEquals("S", preferences.existe_reto)
    }

    @Test
    fun pendingChallengesListAcceptsAndRejectsTheTappedRow() {
        val primero = challenge("beto", contrincante = 3)
        val segundo = challenge("elena", contrincante = 3, tipo = 3, apuesta = 20)
        // Carla's own challenge to player 1 is not listed for her, so only three of these four
        // challenges appear.
        challenge("carla", contrincante = 1)
        challenge("diego", contrincante = 3)
        val main = loginAs("carla", "carla123")
        waitFor("the accept popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        // The popup that opens on its own is dismissed so that the menu button can be used.
        popup().dismiss()
        click(main.buttonMenu)
        click(popup().contentView.findViewById(R.id.buttonRetosPendientes))
        val retos = follow(main, RetosPendientesActivity::class.java)
        waitFor("the list") { retos.recyclerViewRetos.adapter?.itemCount == 3 }
        val fila = row(retos.recyclerViewRetos, 1)
        assertEquals("Elena Vega", fila.textViewNombreAdapter.text.toString())
        // Tipo 3 is shown as Muerte Subita. The default tipo used by challenge is shown as Mano a
        // Mano, as row 0 below confirms.
        assertEquals("Muerte Subita", fila.textViewRetoAdapter.text.toString())
        assertEquals("20", fila.textViewPuntosAdapter.text.toString())
        assertEquals("Mano a Mano", row(retos.recyclerViewRetos, 0).textViewRetoAdapter.text.toString())

        // Accepting row 1 opens the trivia for the second challenge, stores tipo_reto 3, and
        // removes that row, leaving 2.
        click(fila.btnAceptar)
        follow(retos, TriviaActivity::class.java)
        assertEquals(segundo, preguntasResponse!!.numero_reto)
        assertEquals(3, preferences.tipo_reto)
        assertEquals(2, retos.recyclerViewRetos.adapter!!.itemCount)

        // Beto's challenge is still in row 0, so accepting it loads primero with tipo_reto 2.
        click(row(retos.recyclerViewRetos, 0).btnAceptar)
        follow(retos, TriviaActivity::class.java)
        assertEquals(primero, preguntasResponse!!.numero_reto)
        assertEquals(2, preferences.tipo_reto)

        // Row 0 now holds the last remaining challenge. Rejecting it sets existe_reto to N, the
        // refresh empties the list, and no activity is started.
        click(row(retos.recyclerViewRetos, 0).btnRechazar)
        waitFor("the rejection") { preferences.existe_reto == "N" }
        refresh(retos.swipeRetos)
        assertEquals(0, retos.recyclerViewRetos.adapter!!.itemCount)
        assertEquals(null, shadowOf(retos).nextStartedActivity)
        click(retos.buttonBackRetos)
        waitFor("back") { retos.isFinishing }
    }
}
