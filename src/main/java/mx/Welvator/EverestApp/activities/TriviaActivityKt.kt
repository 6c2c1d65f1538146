@file:JvmName("TriviaActivityKt")

package mx.Welvator.EverestApp.activities

import mx.Welvator.EverestApp.models.PreguntasResponse
import mx.Welvator.EverestApp.models.TriviaResponse

/**
 * File-level state that outlives the activity and is shared within the process.
 */
var triviaResponse: TriviaResponse? = null

/**
 * Read when a challenge was accepted (retoAceptado) or triviaResponse is null.
 */
var preguntasResponse: PreguntasResponse? = null
