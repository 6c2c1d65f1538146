/*
 * A campaign with its id, its name and a list of Categoria entries.
 */
package mx.Welvator.EverestApp.models

data class Campaign(
    val campanias_id: Int,
    val categorias: List<Categoria>,
    val nombre_campania: String
)
