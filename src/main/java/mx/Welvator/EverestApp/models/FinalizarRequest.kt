/*
 * Wraps a single nullable integer id, so null is allowed at construction.
 */
package mx.Welvator.EverestApp.models

data class FinalizarRequest(
    val id: Int?
)
