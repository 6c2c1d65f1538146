/*
 * Holds nullable estatus and login strings plus nullable Mensaje and SubioNivel objects.
 */
package mx.Welvator.EverestApp.models

data class FinalizarResponse(
    val estatus: String?,
    val login: String?,
    val mensaje: Mensaje?,
    val subio_nivel: SubioNivel?
)
