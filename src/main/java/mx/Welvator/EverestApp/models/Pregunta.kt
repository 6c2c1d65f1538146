/*
 * Holds one question with four option strings, its own id and a reto_id.
 */
package mx.Welvator.EverestApp.models

data class Pregunta(
    val reto_id:Int,
    val id:Int,
    val opciona:String,
    val opcionb:String,
    val opcionc:String,
    val opciond:String,
    val pregunta:String
)
