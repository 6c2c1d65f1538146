/*
 * Holds a profile reply made of status and login strings plus a MensajePerfil payload.
 */
package mx.Welvator.EverestApp.models

data class PerfilResponse(
    val estatus:String,
    val login:String,
    val mensaje: MensajePerfil
)
