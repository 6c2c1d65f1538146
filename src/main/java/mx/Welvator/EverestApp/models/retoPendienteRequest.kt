/*
 * Has the same fields as TriviaRequest, but as a separate data class its instances never compare
 * equal to a TriviaRequest.
 */
package mx.Welvator.EverestApp.models

data class retoPendienteRequest ( val tipo_reto:Int, val campania:Int,val categorias:String,val apuesta:Int,val contrincante:Int?)
