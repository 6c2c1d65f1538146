@file:JvmName("SharedPreferencesKt")

package mx.Welvator.EverestApp.utils

/**
 * Challenge type codes. tipo_reto defaults to -1, which matches none of them.
 */
const val TIPO_RETO_1 = 1
const val TIPO_RETO_2 = 2

const val TIPO_RETO_3 = 3
