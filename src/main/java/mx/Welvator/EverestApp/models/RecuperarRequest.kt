/*
 * Carries only the email address sent for recovery.
 */
package mx.Welvator.EverestApp.models

data class RecuperarRequest(
    val email: String)
