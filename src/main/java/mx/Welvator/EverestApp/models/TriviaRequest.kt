/*
 * Holds the fixed values of a trivia request, where contrincante alone may be null.
 */
package mx.Welvator.EverestApp.models

data class TriviaRequest constructor(val tipo_reto:Int, val campania:Int, val categorias:String, val apuesta:Int, val contrincante:Int?)
