/*
 * Combines estatus and login strings, one Jugador, and a list of MensajeHistorial.
 */
package mx.Welvator.EverestApp.models

data class HistorialResponse(
    val estatus: String,
    val jugador: Jugador,
    val login: String,
    val mensaje: List<MensajeHistorial>
)
