/*
 * Immutable result of a challenge: correct answers, question total, percentage and points.
 */
package mx.Welvator.EverestApp.models

/**
 * contrincante may be null while retador is non-null; es_ganador is a String, not a Boolean.
 */
data class Mensaje(
    val contrincante: Int?,
    val es_ganador: String,
    val porcentaje: Int,
    val puntos: Int,
    val puntos_ganados: Int,
    val retador: Int,
    val total_correctas: Int,
    val total_preguntas: Int
)
