/*
 * Holds one retoPendiente record made of an Int reto_id and eight String fields, none of them
 * nullable.
 */
package mx.Welvator.EverestApp.models

/**
 * Here apuesta is a String, unlike the Int apuesta in TriviaRequest and retoPendienteRequest.
 */
data class retoPendiente constructor(val reto_id:Int,
                                     val tipo_reto:String,
                                     val contrincante:String,
                                     val foto_contrincante:String,
                                     val contestado_retador:String,
                                     val contestado_contrincante:String,
                                     val apuesta:String,
                                     val estatus_reto:String,
                                     val tipo_jugador: String)
