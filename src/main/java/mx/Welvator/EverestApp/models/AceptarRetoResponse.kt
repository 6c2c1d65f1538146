/*
 * Reply body that ApiRepository.aceptarReto returns when the call succeeds.
 */
package mx.Welvator.EverestApp.models

data class AceptarRetoResponse(
    val estatus: String,
    val login: String,
    val mensaje: String,
    val tipo_reto: String
)
