/*
 * Holds a trivia response whose mensaje carries a read-only list of Pregunta.
 */
package mx.Welvator.EverestApp.models

data class TriviaResponse
    (val estatus: String, val login: String, val mensaje:List<Pregunta>)
