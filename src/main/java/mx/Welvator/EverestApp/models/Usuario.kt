/*
 * Holds one Usuario's fields, where only puntos_acumulados may be null and every other field is
 * required.
 */
package mx.Welvator.EverestApp.models

data class Usuario (val foto:String,val id:Int,val nivel:String,val nombre:String,val puesto:String,val puntos_acumulados:Int?)
