/*
 * Holds a recovery reply, where both the status and the message may be null.
 */
package mx.Welvator.EverestApp.models

data class RecuperarResponse(

    val estatus: String?,
    val mensaje: String?

)
