/*
 * Exposes the app-wide preferences instance, taken on first use from SharedPreferencesApp.prefs,
 * which must already be set.
 */
@file:JvmName("SharedPreferencesAppKt")

package mx.Welvator.EverestApp.utils

val preferences: SharedPreferences by lazy {
    SharedPreferencesApp.prefs!!
}
