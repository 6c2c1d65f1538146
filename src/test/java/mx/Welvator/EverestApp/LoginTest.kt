/*
 * Robolectric tests of logging in, recovering an account, the main screen with its menu and play
 * popup, and the tutorials screen. Each test drives the real activities with the inherited helpers
 * and checks both what is shown and what is left in preferences, where the app keeps the session.
 * One check reads StandInServer.datos directly to see what the app sent to the server. Intents are
 * read with Robolectric's shadows. nextStartedActivity removes the intent from the queue, while
 * peekNextStartedActivity leaves it there.
 */
package mx.Welvator.EverestApp

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.activity_correo.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_recuperar.*
import kotlinx.android.synthetic.main.adapter_primer_lugar.view.*
import kotlinx.android.synthetic.main.layout_popup_main_menu.view.*
import mx.Welvator.EverestApp.activities.CampaignActivity
import mx.Welvator.EverestApp.activities.CorreoActivity
import mx.Welvator.EverestApp.activities.HistorialActivity
import mx.Welvator.EverestApp.activities.InfoActivity
import mx.Welvator.EverestApp.activities.LoginActivity
import mx.Welvator.EverestApp.activities.PerfilActivity
import mx.Welvator.EverestApp.activities.RecuperarActivity
import mx.Welvator.EverestApp.activities.RetosPendientesActivity
import mx.Welvator.EverestApp.utils.SharedPreferencesApp
import mx.Welvator.EverestApp.utils.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : ScreenTest() {
    @Test
    fun logInStoresThePlayerAndOpensTheMainScreen() {
        // The manifest's application class must be SharedPreferencesApp for app to be an instance
        // of it.
        assertTrue(app is SharedPreferencesApp)
        val login = launcher()
        login.editTextUsuario.setText("ana")
        login.editTextPassword.setText("ana123")
        // Ticking Recordar is what makes the second launcher() come back with the user, the
        // password and the box filled in.
        login.checkBoxRecordarInicio.isChecked = true
        click(login.buttonIniciar)
        follow(login, mx.Welvator.EverestApp.activities.MainActivity::class.java)
        assertTrue(preferences.logueado)
        assertNotEquals("", preferences.token)
        assertEquals("Ana López", preferences.nombre)
        assertEquals(250, preferences.puntos_acumulados)
        // foto_perfil holds a full address. Only its ending is fixed, so the server part can
        // differ.
        assertTrue(preferences.foto_perfil.endsWith("foto/avatar_6.png"))
        assertEquals("N", preferences.existe_reto)
        // Logging in also registers a firebase token for the player on the server, read here from
        // StandInServer.datos.
        assertTrue(everest.StandInServer.datos.jugadores.first { it.usuario == "ana" }.firebase!!.startsWith("stand-in-"))

        val again = launcher()
        assertEquals("ana", again.editTextUsuario.text.toString())
        assertEquals("ana123", again.editTextPassword.text.toString())
        assertTrue(again.checkBoxRecordarInicio.isChecked)
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        val login = launcher()
        login.editTextPassword.setText("ana123")
        // The user field is checked before the password, so this attempt with an empty user names
        // the user field.
        click(login.buttonIniciar)
        waitForToast("Ingresa un nombre de usuario")
        login.editTextUsuario.setText("ana")
        login.editTextPassword.setText("")
        click(login.buttonIniciar)
        waitForToast("Ingresa una contraseña")
        // Refusals made on the phone before any request is sent leave the button enabled.
        assertTrue(login.buttonIniciar.isEnabled)

        login.editTextPassword.setText("otra")
        click(login.buttonIniciar)
        // A wrong password disables the button while the request is out. The button is enabled
        // again when the answer arrives, so the toast is read only after that.
        assertFalse(login.buttonIniciar.isEnabled)
        waitFor("the button") { login.buttonIniciar.isEnabled }
        assertEquals("Error al intentar acceder, verifica que el usuario y la constraseña sean correctos y tengas acceso a internet.", toast())
        assertFalse(preferences.logueado)
        // A refused login starts no activity and leaves logueado false.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun recoverAccount() {
        val login = launcher()
        click(login.textViewOlvide)
        val recuperar = follow(login, RecuperarActivity::class.java)
        click(recuperar.buttonRecuperar)
        waitForToast("Ingresa un correo")
        recuperar.editTextCorreo2.setText("nadie@everest.mx")
        click(recuperar.buttonRecuperar)
        // An unknown email gets a toast naming it and stays on RecuperarActivity.
        waitForToast("No existe una cuenta con el correo nadie@everest.mx")
        assertNull(shadowOf(recuperar).nextStartedActivity)

        recuperar.editTextCorreo2.setText("beto@everest.mx")
        click(recuperar.buttonRecuperar)
        val correo = follow(recuperar, CorreoActivity::class.java)
        assertEquals("Enviamos las instrucciones para recuperar tu cuenta a beto@everest.mx", toast())
        // follow has already taken the CorreoActivity intent, so none is left. RecuperarActivity
        // is not finished, so a second recovery can be made from the same screen.
        assertNull(shadowOf(recuperar).nextStartedActivity)
        recuperar.editTextCorreo2.setText("ana@everest.mx")
        click(recuperar.buttonRecuperar)
        follow(recuperar, CorreoActivity::class.java)
        assertEquals("Enviamos las instrucciones para recuperar tu cuenta a ana@everest.mx", toast())
        // Aceptar on CorreoActivity leads back to LoginActivity.
        click(correo.buttonAceptar)
        follow(correo, LoginActivity::class.java)
    }

    @Test
    fun mainScreenShowsThePlayerAndTheRankingAndRefreshes() {
        val main = loginAs("carla", "carla123")
        // Carla's 90 points are shown with the pts. suffix.
        assertEquals("90pts.", main.textViewPuntos.text.toString())
        assertEquals("Carla Méndez", main.textViewNombreTrivia.text.toString())
        assertEquals("Nivel 1", main.textViewNivel.text.toString())
        // Row 0 of the ranking is the top player, Elena Vega with 320 points, with the Area and
        // Nivel labels added to the fields.
        val first = row(main.recyclerViewPrimerosLugares, 0)
        assertEquals("Elena Vega", first.textViewNombreAdapter.text.toString())
        assertEquals("Puntos: 320", first.textViewPuntos.text.toString())
        assertEquals("Area: Gerencia", first.textViewCategoriaAdapter.text.toString())
        assertEquals("Nivel: Nivel 4", first.textViewNivelAdapter.text.toString())
        // Each of the five rows, 0 to 4, gets a medal image, and the profile photo too. They are
        // not set at once, so each one is waited for.
        for (position in 0..4) {
            val medalla = row(main.recyclerViewPrimerosLugares, position).imageViewMedallaAdapter
            waitFor("medal $position") { medalla.drawable != null }
        }
        waitFor("the photo") { main.imageViewPerfil.drawable != null }

        // A pull to refresh reloads the same data, so the points do not change.
        refresh(main.swipeMain)
        assertEquals("90pts.", main.textViewPuntos.text.toString())
    }

    @Test
    fun menuOpensEachScreenAndSalirLogsOut() {
        val main = loginAs("diego", "diego123")
        val screens = mapOf(R.id.buttonPerfil to PerfilActivity::class.java, R.id.buttonRetosPendientes to RetosPendientesActivity::class.java,
            R.id.buttonHistorial to HistorialActivity::class.java, R.id.buttonInfo to InfoActivity::class.java)
        // Each pass opens the menu again, since tapping an item closes it. nextStartedActivity
        // removes the intent it returns, so each pass sees only its own screen.
        for ((button, screen) in screens) {
            click(main.buttonMenu)
            val menu = popup()
            click(menu.contentView.findViewById(button))
            waitFor("${screen.simpleName}") { !menu.isShowing }
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        click(main.buttonMenu)
        click(popup().contentView.buttonSalir)
        // peek waits without taking the intent off the queue, so it can still be read below.
        waitFor("the login") { shadowOf(main).peekNextStartedActivity() != null }
        val salir = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, salir.component!!.className)
        // Salir starts the login with both CLEAR_TASK and NEW_TASK, which empties the back stack
        // so that the main screen cannot be returned to.
        assertTrue(salir.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && salir.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun playPopupStoresTheModeAndOpensTheCampaigns() {
        val main = loginAs("diego", "diego123")
        // Personal, Mano a Mano and Reto store tipo_reto 1, 2 and 3 before CampaignActivity opens.
        // Each pass removes the intent it reads.
        for ((button, tipo) in mapOf(R.id.buttonPersonal to 1, R.id.buttonManoaMano to 2, R.id.buttonReto to 3)) {
            click(main.buttonJugar)
            click(popup().contentView.findViewById(button))
            waitFor("the campaigns") { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(CampaignActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertEquals(tipo, preferences.tipo_reto)
        }
    }

    @Test
    fun tutorialsOpenTheirAddresses() {
        val info = start(InfoActivity::class.java)
        val tiles = listOf(R.id.buttonInicio, R.id.buttonAvatar, R.id.buttonPersonal, R.id.buttonMano, R.id.buttonMuerte,
            R.id.buttonHistorial, R.id.buttonSoporte)
        // Each tile fires an ACTION_VIEW intent. Its data addresses are collected in tile order.
        val addresses = tiles.map { id ->
            click(info.findViewById<ConstraintLayout>(id))
            var intent: Intent? = null
            waitFor("ACTION_VIEW") { intent = shadowOf(info).nextStartedActivity; intent != null }
            assertEquals(Intent.ACTION_VIEW, intent!!.action)
            intent!!.data
        }
        // All seven tiles must open different addresses.
        assertEquals(tiles.size, addresses.toSet().size)
        // The last tile, buttonSoporte, opens the contact address checked here.
        assertEquals(Uri.parse("https://support.example/contact"), addresses.last())
        click(info.findViewById<ImageView>(R.id.buttonBackInfo))
        waitFor("back") { info.isFinishing }
    }
}
