/*
 * Carries only the reto_id whose questions are requested.
 */
package mx.Welvator.EverestApp.models

data class PreguntasRequest(
    val reto_id:Int
)
