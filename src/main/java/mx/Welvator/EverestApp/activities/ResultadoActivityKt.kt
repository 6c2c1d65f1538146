/*
 * Holds the finish response that ResultadoActivity reads and clears when returning home.
 */
@file:JvmName("ResultadoActivityKt")

package mx.Welvator.EverestApp.activities

import mx.Welvator.EverestApp.models.FinalizarResponse

var finalizarResponse: FinalizarResponse? = null
