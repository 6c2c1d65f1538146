/*
 * Holds a response whose mensaje is a MutableList of Contrincante, so the list can be changed
 * after construction.
 */
package mx.Welvator.EverestApp.models

data class UsuariosResponse constructor(val estatus:String, val login:String, val mensaje:MutableList<Contrincante>)
