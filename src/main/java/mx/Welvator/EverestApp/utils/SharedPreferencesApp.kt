/*
 * Application subclass that creates the shared SharedPreferences instance when the process starts,
 * before activities or services run.
 */
package mx.Welvator.EverestApp.utils

import android.app.Application

class SharedPreferencesApp : Application() {
    companion object {
        var prefs: SharedPreferences? = null
    }

    override fun onCreate() {
        super.onCreate()
        prefs = SharedPreferences(applicationContext)
    }
}
