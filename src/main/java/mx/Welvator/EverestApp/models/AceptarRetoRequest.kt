/*
 * Request body for aceptarReto, naming the reto by id with an aceptado string.
 */
package mx.Welvator.EverestApp.models

data class AceptarRetoRequest(
    val reto_id: Int,
    val aceptado: String
)
