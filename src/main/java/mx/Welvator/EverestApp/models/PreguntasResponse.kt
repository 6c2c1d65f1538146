/*
 * Holds a questions reply whose list is non-null, while the other three fields may be null.
 */
package mx.Welvator.EverestApp.models

data class PreguntasResponse(
    val estatus: String?,
    val login: String?,
    val mensaje: List<MensajePreguntas>,
    val numero_reto:Int?
)
