/*
 * Immutable record holding a person's names, photo URL, level, position and points.
 */
package mx.Welvator.EverestApp.models

/**
 * Only total_puntos is nullable; equals and copy() cover all seven fields.
 */
data class Lugar(
    val apellidos: String,
    val id: Int,
    val nivel: String,
    val nombres: String,
    val puesto: String,
    val total_puntos: Int?,
    val url_foto: String
)
