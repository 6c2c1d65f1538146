/*
 * Wraps one nullable string named firebase and compares by value as a data class.
 */
package mx.Welvator.EverestApp.models

data class FireBaseRequest(
    val firebase: String?
)
