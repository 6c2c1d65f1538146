/*
 * Reply to cambiarAvatar, which includes url_foto as a string.
 */
package mx.Welvator.EverestApp.models

data class CambiarAvatarResponse(
    val estatus: String,
    val login: String,
    val mensaje: String,
    val url_foto : String
)
