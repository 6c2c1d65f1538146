/*
 * Holds the estatus and login strings plus a mensaje list of Campaign entries.
 */
package mx.Welvator.EverestApp.models

data class CampaignsResponse(
    val estatus: String,
    val login: String,
    val mensaje: List<Campaign>
)
