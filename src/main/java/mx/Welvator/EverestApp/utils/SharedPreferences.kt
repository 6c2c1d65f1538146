/*
 * Wraps one private Android SharedPreferences file as typed properties for login, profile and
 * challenge state. Each getter reads its key on every access with a fixed default. Each setter
 * writes with apply(), which updates the in-memory value at once and writes to disk in the
 * background. One instance is built in SharedPreferencesApp.onCreate and reached through the
 * top-level preferences value.
 */
package mx.Welvator.EverestApp.utils

import android.content.Context

class SharedPreferences(context: Context) {

    /**
     * Every key is read from this file, so renaming it starts an empty store where each property
     * returns its default.
     */
    private val fileName = "shared_preferences_file"

    private val prefs: android.content.SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)



    /**
     * Checked by MyFirebaseMessagingService before it shows any challenge notification; false when
     * never set.
     */
    var logueado: Boolean

        get() = prefs.getBoolean("logueado", false)

        set(value) = prefs.edit().putBoolean("logueado", value).apply()

    /**
     * Stored under the key "name", apart from nombre. getString returns the non-null default when
     * the key is absent, and setters store only non-null strings, so the !! does not throw.
     */
    var usuario: String
        get() = prefs.getString("name", "")!!
        set(value) = prefs.edit().putString("name", value).apply()
    /**
     * The password is read and written under the key "age", and anything reading the file by key
     * must use that name.
     */
    var password: String
    get() = prefs.getString("age", "")!!
    set(value) = prefs.edit().putString("age", value).apply()

    var nombre: String
        get() = prefs.getString("nombre", "")!!
        set(value) = prefs.edit().putString("nombre", value).apply()
    var recordar_inicio: Boolean
        get() = prefs.getBoolean("recordar_inicio", false)
        set(value) = prefs.edit().putBoolean("recordar_inicio", value).apply()

    var loginResponse: String
        get() = prefs.getString("loginResponse", "")!!
        set(value) = prefs.edit().putString("loginResponse", value).apply()
    /**
     * Returns -1 when nothing was stored, which keeps an unset value apart from a real 0 points.
     */
    var puntos_acumulados: Int
        get() = prefs.getInt("puntos_acumulados", -1)
        set(value) = prefs.edit().putInt("puntos_acumulados", value).apply()
    var token: String
        get() = prefs.getString("token", "")!!
        set(value) = prefs.edit().putString("token", value).apply()
    var foto_perfil: String
        get() = prefs.getString("foto_perfil", "")!!
        set(value) = prefs.edit().putString("foto_perfil", value).apply()
    var info_usuario: String
        get() = prefs.getString("info_usuario", "")!!
        set(value) = prefs.edit().putString("info_usuario", value).apply()
    var error: Boolean
        get() = prefs.getBoolean("error", false)
        set(value) = prefs.edit().putBoolean("error", value).apply()

    var tipo_reto: Int
        get() = prefs.getInt("tipo_reto", -1)
        set(value) = prefs.edit().putInt("tipo_reto", value).apply()
    var campania: Int
        get() = prefs.getInt("campania", -1)
        set(value) = prefs.edit().putInt("campania", value).apply()
    var tipo_jugador_reto: String
        get() = prefs.getString("tipo_jugador_reto", "")!!
        set(value) = prefs.edit().putString("tipo_jugador_reto", value).apply()

    var estatus_reto: String
        get() = prefs.getString("estatus_reto", "")!!
        set(value) = prefs.edit().putString("estatus_reto", value).apply()
    var mensaje_reto: String
        get() = prefs.getString("mensaje_reto", "")!!
        set(value) = prefs.edit().putString("mensaje_reto", value).apply()
    var existe_reto: String
        get() = prefs.getString("existe_reto", "")!!
        set(value) = prefs.edit().putString("existe_reto", value).apply()
    /**
     * Returns -1 when no challenge id has been stored.
     */
    var reto_id: Int
        get() = prefs.getInt("reto_id", -1)
        set(value) = prefs.edit().putInt("reto_id", value).apply()
}
