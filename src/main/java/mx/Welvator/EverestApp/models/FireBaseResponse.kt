/*
 * Holds three non-null strings, estatus, login and mensaje, compared by value.
 */
package mx.Welvator.EverestApp.models

data class FireBaseResponse(
    val estatus: String,
    val login: String,
    val mensaje: String
)
