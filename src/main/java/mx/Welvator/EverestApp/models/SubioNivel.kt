/*
 * Holds a nullable level name and a nullable subio string.
 */
package mx.Welvator.EverestApp.models

data class SubioNivel(
    val nombre_nivel: String?,
    val subio: String?
)
