/*
 * Pairs an integer id with a nombre string as one immutable value.
 */
package mx.Welvator.EverestApp.models

data class Categoria(
    val id: Int,
    val nombre: String
)
