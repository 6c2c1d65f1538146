package mx.Welvator.EverestApp.activities

import mx.Welvator.EverestApp.models.LoginResponse

/**
 * Process-wide mutable state, back to these defaults when the process restarts.
 */
var loginResponse: LoginResponse? = null
var mensaje_notificacin = ""
var jugando = false
var retoAceptado = false
var reto_firebase: String? = null
