/*
 * Wraps a single Int, puntos_apostar, and gains data-class equality and copy.
 */
package mx.Welvator.EverestApp.models

data class UsuariosRequest constructor(val puntos_apostar: Int)
