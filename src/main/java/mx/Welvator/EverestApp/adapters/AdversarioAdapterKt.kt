/*
 * Holds the chosen Contrincante id, which starts at -1.
 */
package mx.Welvator.EverestApp.adapters

var usuarioSeleccionado = -1
