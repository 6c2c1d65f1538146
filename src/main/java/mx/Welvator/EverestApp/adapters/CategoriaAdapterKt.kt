/*
 * Category ids chosen for CategoriaAdapter. While it is null, no row is tinted.
 */
package mx.Welvator.EverestApp.adapters

var categoriasSeleccionadas : ArrayList<Int>? = null
