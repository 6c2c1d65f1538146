/*
 * Immutable profile summary with level, name, position, available games and score.
 */
package mx.Welvator.EverestApp.models

/**
 * score alone is nullable; partidas_disponibles is a non-null count.
 */
data class MensajePerfil(
    val id: Int,
    val nivel: String,
    val nombre: String,
    val partidas_disponibles: Int,
    val puesto: String,
    val score: Int?
)
