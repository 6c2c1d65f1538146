package mx.Welvator.EverestApp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import everest.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import mx.Welvator.EverestApp.api.ApiFactory
import kotlinx.android.synthetic.main.activity_campaign.*
import kotlinx.android.synthetic.main.activity_categoria.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_trivia.*
import kotlinx.android.synthetic.main.adapter_categoria.view.*
import mx.Welvator.EverestApp.activities.CampaignActivity
import mx.Welvator.EverestApp.activities.CategoriaActivity
import mx.Welvator.EverestApp.activities.LoginActivity
import mx.Welvator.EverestApp.activities.MainActivity
import mx.Welvator.EverestApp.activities.TriviaActivity
import mx.Welvator.EverestApp.activities.preguntasResponse
import mx.Welvator.EverestApp.activities.triviaResponse
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.utils.preferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Drives the app's screens the way a user does, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        StandInServer.start()
        // The host has no media decoder: every sound is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // The process outlives each test: what a previous test left is cleared.
        preferences.recordar_inicio = false
        preferences.existe_reto = "N"
        preferences.error = false
        triviaResponse = null
        preguntasResponse = null
        errorResponse = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits, running the main thread unless told not to, until the condition holds (server calls and images finish). */
    fun waitFor(what: String = "the screen", running: Boolean = true, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            if (running) idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** Opens the activity that [from] started, as Android would, and checks which one it is. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        waitFor("${cls.simpleName} to start") { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return start(cls, next)
    }

    /** Pulls the list down: the layout's refresh listener runs, and the spinner has to stop. */
    fun refresh(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the refresh") { !swipe.isRefreshing }
    }

    fun popup(): PopupWindow = shadowOf(app).latestPopupWindow!!

    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Logs in from the launcher, as a player of the stand-in's data file, and opens the main screen. */
    fun loginAs(usuario: String, password: String): MainActivity {
        val login = launcher()
        login.editTextUsuario.setText(usuario)
        login.editTextPassword.setText(password)
        click(login.buttonIniciar)
        val main = follow(login, MainActivity::class.java)
        waitFor("the main screen's own fetch") { main.apiViewModel.infoLoginLiveData.value != null }
        return main
    }

    /** Answers the question on screen, rightly or not, and waits for the next one or the next screen. */
    fun answer(trivia: TriviaActivity, right: Boolean) {
        val correcta = respuestas.getValue(trivia.textViewPregunta.text.toString())
        val numero = trivia.textViewNumeroPregunta.text.toString()
        val opcion = (0..3).map { row(trivia.recyclerViewTrivia, it) }
            .first { (it.findViewById<TextView>(R.id.textViewPregunta).text.toString() == correcta) == right }
        click(opcion)
        waitFor("the answer") { trivia.textViewNumeroPregunta.text.toString() != numero || shadowOf(trivia).peekNextStartedActivity() != null }
    }

    /** From the main screen: the play mode, the first campaign, the first category and the wager. */
    fun choose(main: MainActivity, modo: Int, apuesta: String): CategoriaActivity {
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

    /** Another player's side of a game, spoken to the server directly: returns the reply's JSON. */
    fun post(path: String, body: String, token: String? = null): JsonObject {
        val url = URL(ApiFactory.baseUrl + path + (token?.let { "?token=$it" } ?: ""))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 300) connection.inputStream else connection.errorStream
        return Gson().fromJson(stream.reader().readText(), JsonObject::class.java)
    }

    fun tokenOf(usuario: String) = post("api/auth/login", """{"usuario":"$usuario","password":"${usuario}123"}""").get("token").asString

    /** [retador] challenges player [contrincante] (tipo 2 or 3) and plays it without a right answer: it is pending. */
    fun challenge(retador: String, contrincante: Int, tipo: Int = 2, apuesta: Int = 10): Int {
        val token = tokenOf(retador)
        val reto = post("api/iniciar_reto", """{"tipo_reto":$tipo,"campania":1,"categorias":"1,2","apuesta":$apuesta,"contrincante":$contrincante}""", token)
            .getAsJsonArray("mensaje")[0].asJsonObject.get("reto_id").asInt
        assertEquals("A", post("api/finalizar_reto", """{"id":$reto}""", token).get("tipo_mensaje").asString)
        return reto
    }

    fun launcher(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return start(LoginActivity::class.java, intent)
    }
}

/** The right option of each question of the stand-in's data file. */
val respuestas: Map<String, String> by lazy {
    Gson().fromJson(java.io.File("stubs/server/everest/everest-data.json").readText(), JsonObject::class.java)
        .getAsJsonArray("preguntas").associate { it.asJsonObject.get("pregunta").asString to it.asJsonObject.get("correcta").asString }
}
