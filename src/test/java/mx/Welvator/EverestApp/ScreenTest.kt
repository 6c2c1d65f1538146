package mx.Welvator.EverestApp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import everest.StandInServer
import mx.Welvator.EverestApp.activities.LoginActivity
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

    /** Waits, running the main thread, until the condition holds (server calls and images finish). */
    fun waitFor(what: String = "the screen", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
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

    fun popup(): PopupWindow = shadowOf(app).latestPopupWindow!!

    fun row(list: RecyclerView, position: Int): View {
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun launcher(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return start(LoginActivity::class.java, intent)
    }
}
