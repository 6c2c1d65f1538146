/*
 * Response body that holds a list of pending challenges as retoPendiente entries.
 */
package mx.Welvator.EverestApp.models

data class retoPendienteResponse(
    val retos: List<retoPendiente>
)
