/*
 * Immutable record for one question with up to four answer options.
 */
package mx.Welvator.EverestApp.models

/**
 * Each option and reto_id may be null, so an entry can carry fewer than four choices.
 */
data class MensajePreguntas(
    val id: Int,
    val opciona: String?,
    val opcionb: String?,
    val opcionc: String?,
    val opciond: String?,
    val pregunta: String,
    val reto_id: Int?
)
