/*
 * Robolectric tests of the profile, the avatar picker, the history list and the messaging service
 * that turns challenge messages into notifications. Screens are reached through the main menu with
 * open, which returns the intent the menu started, and then built from it with start. Avatar and
 * history checks compare the middle pixel of images. Several checks read StandInServer.datos to
 * see what the app sent. The messaging service is built with Robolectric and given RemoteMessage
 * objects directly, and jugando and preferences.logueado decide whether a notification is posted.
 */
package mx.Welvator.EverestApp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import everest.StandInServer
import kotlinx.android.synthetic.main.activity_historial.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.adapter_historial.view.*
import mx.Welvator.EverestApp.activities.AvatarActivity
import mx.Welvator.EverestApp.activities.HistorialActivity
import mx.Welvator.EverestApp.activities.MainActivity
import mx.Welvator.EverestApp.activities.PerfilActivity
import mx.Welvator.EverestApp.activities.RetoActivity
import mx.Welvator.EverestApp.activities.jugando
import mx.Welvator.EverestApp.utils.MyFirebaseMessagingService
import mx.Welvator.EverestApp.utils.preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL

class ProfileTest : ScreenTest() {
    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Opens the menu and taps a button. It waits with peek so the intent stays queued, then takes
     * the intent off the queue and returns it.
     */
    private fun open(main: MainActivity, button: Int): Intent {
        click(main.buttonMenu)
        click(popup().contentView.findViewById(button))
        waitFor("the screen") { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Unlike the helper in PlayTest, this one does not wait for the image, so the drawable must
     * already be a BitmapDrawable when it is called.
     */
    private fun color(view: ImageView): Int {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) and 0xFFFFFF
    }

    @Test
    fun profileShowsThePlayerRefreshesAndOpensTheAvatars() {
        val main = loginAs("carla", "carla123")
        challenge("beto", contrincante = 3)
        val perfil = start(PerfilActivity::class.java, open(main, R.id.buttonPerfil))
        // The profile fills in later, so the test waits for the name before reading the other
        // fields.
        waitFor("the profile") { text(perfil, R.id.textViewNombreTrivia) == "Carla Méndez" }
        assertEquals("Almacén", text(perfil, R.id.textViewCategoria))
        assertEquals("Nivel 1", text(perfil, R.id.textViewNivel))
        assertEquals("Partidas disponibles: 1", text(perfil, R.id.textViewPartidas))
        assertEquals("Puntos: 90", text(perfil, R.id.textViewPuntos))
        val swipe = perfil.findViewById<SwipeRefreshLayout>(R.id.swipePerfil)
        refresh(swipe)

        preferences.token = "caducado"
        refresh(swipe)
        waitForToast("Error al intentar obtener la información del servidor")
        // After a failed refresh the spinner must still stop.
        assertFalse(swipe.isRefreshing)

        click(perfil.findViewById(R.id.imageViewCamera))
        follow(perfil, AvatarActivity::class.java)
        click(perfil.findViewById(R.id.buttonBackPerfil))
        waitFor("back") { perfil.isFinishing }
    }

    @Test
    fun tappingAnAvatarSendsItsImage() {
        loginAs("diego", "diego123")
        val avatar = start(AvatarActivity::class.java)
        val colores = (6..33).filter { it != 22 }.map { i ->
            val view = avatar.findViewById<ImageView>(avatar.resources.getIdentifier("imageView$i", "id", app.packageName))
            color(view)
        }
        // imageView6 to imageView33 without 22 makes 28 − 1 = 27 views. 27 distinct colours mean
        // each view shows its own image.
        assertEquals(27, colores.toSet().size)
        val elegido = avatar.findViewById<ImageView>(R.id.imageView9)
        click(elegido)
        waitForToast("Tu avatar se actualizó")
        assertTrue(preferences.foto_perfil.endsWith("avatar/4-1.png"))
        val subido = android.graphics.BitmapFactory.decodeStream(URL(preferences.foto_perfil).openStream())
        // The image downloaded from the new foto_perfil address has the same middle colour as the
        // tapped view.
        assertEquals(color(elegido), subido.getPixel(subido.width / 2, subido.height / 2) and 0xFFFFFF)

        // A second avatar is tapped after the server took the first and before its answer is seen.
        val diego = StandInServer.datos.jugadores.first { it.usuario == "diego" }
        avatar.findViewById<ImageView>(R.id.imageView11).performClick()
        waitFor("the first upload", running = false) { diego.foto == "avatar/4-2.png" }
        // The second tap and the wait for the first answer both happen while this test holds
        // StandInServer's monitor. The second answer, 4-3, is only awaited after the monitor is
        // released.
        synchronized(StandInServer) {
            avatar.findViewById<ImageView>(R.id.imageView12).performClick()
            waitFor("the first answer") { preferences.foto_perfil.endsWith("avatar/4-2.png") }
        }
        waitFor("the second answer") { preferences.foto_perfil.endsWith("avatar/4-3.png") }

        preferences.token = "caducado"
        click(avatar.findViewById(R.id.imageView10))
        waitForToast("Tu sesión no es válida, inicia sesión de nuevo")
        // A refused upload shows the session toast and keeps the last avatar.
        assertTrue(preferences.foto_perfil.endsWith("avatar/4-3.png"))
    }

    @Test
    fun historyListsFinishedChallenges() {
        val ana = tokenOf("ana")
        // Ana plays a personal challenge through the API: she starts it, answers question 7, and
        // finishes it.
        val personal = post("api/iniciar_reto", """{"tipo_reto":1,"campania":2,"categorias":"3","apuesta":0,"contrincante":null}""", ana)
            .getAsJsonArray("mensaje")
        post("api/responder_pregunta", """{"id":7,"respuesta":"11"}""", ana)
        post("api/finalizar_reto", """{"id":${personal[0].asJsonObject.get("reto_id").asInt}}""", ana)
        // Beto challenges ana with a wager of 15, and ana accepts and finishes it without any
        // answers.
        val duelo = challenge("beto", contrincante = 1, apuesta = 15)
        post("api/aceptar_reto", """{"reto_id":$duelo,"aceptado":"S"}""", ana)
        post("api/finalizar_reto", """{"id":$duelo}""", ana)

        val main = loginAs("ana", "ana123")
        val historial = start(HistorialActivity::class.java, open(main, R.id.buttonHistorial))
        assertEquals("Ana López", historial.textViewNombre2.text.toString())
        // 260 matches the 250 ana has at login plus the 10 points on the personal row.
        assertEquals("260pts.", text(historial, R.id.textViewPuntos))
        waitFor("the rows") { historial.recyclerViewHistorial.adapter?.itemCount == 2 }
        // Row 0 is the duel. Its name field holds a yyyy-mm-dd date, its category field holds the
        // opponent's name, and its points read 0/15.
        val empate = row(historial.recyclerViewHistorial, 0)
        assertEquals("Mano a mano", empate.textViewModoAdapter.text.toString())
        assertTrue(empate.textViewNombreAdapter.text.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        assertEquals("Alberto Ruiz", empate.textViewCategoriaAdapter.text.toString())
        assertEquals("0/15", empate.textViewPuntosAdapter.text.toString())
        assertEquals(0x787878, color(empate.imageViewLikeAdapter))
        val propio = row(historial.recyclerViewHistorial, 1)
        assertEquals("Personal", propio.textViewModoAdapter.text.toString())
        assertEquals("10/0", propio.textViewPuntosAdapter.text.toString())
        assertEquals(0x28A03C, color(propio.imageViewLikeAdapter))
        refresh(historial.swipeHistorial)
        click(historial.buttonBackHistorial)
        waitFor("back") { historial.isFinishing }
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Sends the service a challenge message. The default data carries a reto_id, and the body
     * becomes the notification text.
     */
    private fun reto(service: MyFirebaseMessagingService, data: Map<String, String> = mapOf("reto_id" to "4")) =
        service.onMessageReceived(RemoteMessage("everest", data, RemoteMessage.Notification("Beto te ha retado")))

    @Test
    fun challengeMessageIsNotifiedWhileLoggedInAndNotPlaying() {
        val registrado = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        // The manifest must register exactly one service for MESSAGING_EVENT, and it must be
        // MyFirebaseMessagingService.
        assertEquals(MyFirebaseMessagingService::class.java.name, registrado.single().serviceInfo.name)
        loginAs("ana", "ana123")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        reto(service)
        val notification = notifications.single()
        assertEquals("Everest", notification.channelId)
        assertEquals("Reto Everest", shadowOf(notification).contentTitle)
        assertEquals("Beto te ha retado", shadowOf(notification).contentText)
        // The notification's content intent opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntents.last().component!!.className)

        service.onNewToken("token-nuevo")
        // A new token is sent to the server and stored as the player's firebase value.
        waitFor("the token") { StandInServer.datos.jugadores.first { it.usuario == "ana" }.firebase == "token-nuevo" }
    }

    @Test
    fun nothingIsNotifiedWithoutAChallengeWhilePlayingOrLoggedOut() {
        loginAs("ana", "ana123")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Three cases must post nothing: data with no reto_id, a message while jugando is true,
        // and a message after logout. jugando is reset to false first, so the last case tests only
        // logueado.
        reto(service, mapOf("otro" to "1"))
        jugando = true
        reto(service)
        jugando = false
        preferences.logueado = false
        reto(service)
        assertEquals(0, notifications.size)
    }

    @Test
    fun retoActivityOpensWithItsLayout() {
        val reto = start(RetoActivity::class.java)
        // RetoActivity's layout holds recyclerViewRetos.
        assertNotNull(reto.findViewById(R.id.recyclerViewRetos))
    }
}
