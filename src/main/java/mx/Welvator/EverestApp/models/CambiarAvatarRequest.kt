/*
 * Request body for cambiarAvatar, carrying the avatar data and its image format as strings.
 */
package mx.Welvator.EverestApp.models

data class CambiarAvatarRequest(
    val avatar: String,
    val formato_imagen : String
)
