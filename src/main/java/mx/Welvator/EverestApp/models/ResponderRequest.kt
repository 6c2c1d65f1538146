/*
 * Pairs an integer id with a respuesta string.
 */
package mx.Welvator.EverestApp.models

data class ResponderRequest (
    val id : Int,
    val respuesta: String
)
