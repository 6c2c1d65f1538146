/*
 * Holds an id with nombre, puesto and url_foto strings, none of them nullable.
 */
package mx.Welvator.EverestApp.models

data class Contrincante(
    val id: Int,
    val nombre: String,
    val puesto: String,
    val url_foto: String
)
