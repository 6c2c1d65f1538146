/*
 * Holds a player's name and photo URL, both required non-null strings.
 */
package mx.Welvator.EverestApp.models

data class Jugador(
    val nombre: String,
    val url_foto: String
)
