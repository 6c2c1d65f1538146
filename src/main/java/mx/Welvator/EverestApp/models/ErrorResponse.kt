/*
 * Holds six fields, every one nullable, so any of them may be absent.
 */
package mx.Welvator.EverestApp.models

data class ErrorResponse(
    val estatus: String?,
    val login: String?,
    val mensaje: String?,
    val reto: Int?,
    val tipo_mensaje: String?,
    val error_id: Int?
)
