/*
 * Holds a letter, its respuesta text and an id, all non-null.
 */
package mx.Welvator.EverestApp.models

data class Trivia(
    val letra:String,
    val respuesta:String,
    val id:Int
)
