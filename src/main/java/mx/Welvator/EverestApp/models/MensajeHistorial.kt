/*
 * Immutable record for one past challenge with wager, outcome, date, type and photo URL.
 */
package mx.Welvator.EverestApp.models

/**
 * fecha_reto and ganado are plain Strings; only puntos_ganados may be null, so display code must
 * handle its absence.
 */
data class MensajeHistorial(
    val apuesta_puntos: Int,
    val puntos_ganados: String?,
    val fecha_reto: String,
    val ganado: String,
    val id: Int,
    val nombre: String,
    val retador: String,
    val tipo_reto: String,
    val url_foto: String
)
