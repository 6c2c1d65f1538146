package mx.Welvator.EverestApp.api

import mx.Welvator.EverestApp.models.ErrorResponse

/**
 * This is a top-level mutable value shared across the whole app. It is null until something
 * assigns it.
 */
var errorResponse : ErrorResponse? = null

/**
 * Starts at 0, which is not an HTTP status. It means no code has been recorded yet.
 */
var responseCode: Int = 0
