/*
 * Holds a login reply: session token, user, places, and challenge fields that may arrive null.
 */
package mx.Welvator.EverestApp.models

/**
 * Here tipo_reto is a non-null Int, unlike LoginResponse.
 */
data class InfoLoginResponse(
    val estatus: String,
    val estatus_reto: String?,
    val existe_reto: String?,
    val login: String,
    val lugares: List<Lugar>,
    val mensaje: String,
    val mensaje_reto: String?,
    val reto_id: Int?,
   val tipo_reto: Int,
    val tipo_jugador_reto: String?,
    val token: String,
    val usuario: Usuario
)
