/*
 * Holds an answer reply of three non-null strings: status, login and message.
 */
package mx.Welvator.EverestApp.models

data class ResponderResponse(
    val estatus: String,
    val login: String,
    val mensaje: String
)
