@file:JvmName("SharedPreferencesKt")

package mx.Welvator.EverestApp.utils

/**
 * Challenge type codes, as the Jugar popup's buttons store them. tipo_reto defaults to -1, which
 * matches none of them.
 */
const val TIPO_RETO_PERSONAL = 1
const val TIPO_RETO_MANO_A_MANO = 2

const val TIPO_RETO_MUERTE_SUBITA = 3
