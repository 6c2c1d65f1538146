// The app's host for the README's start command (the device is Robolectric): brings up the
// stand-in server, opens the launcher activity as Android would, prints what it shows and writes
// a screenshot to target/screen.png.
package everest

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun start() {
        StandInServer.start()
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        repeat(50) { // Glide loads the images on its own threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("${context.packageName} opened ${activity.javaClass.simpleName} (server at ${mx.Welvator.EverestApp.api.ApiFactory.baseUrl}):")
        show(activity.window.decorView, "  ")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else null
        val text = (view as? TextView)?.let { " \"${it.text}\"" + if (it.hint != null) " (${it.hint})" else "" } ?: ""
        if (id != null && !id.startsWith("action") && !id.contains("content") && id != "decor_content_parent") println("$indent${view.javaClass.simpleName} $id$text")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { show(group.getChildAt(it), "$indent ") } }
    }
}
