/*
 * Declares the server's endpoints for Retrofit as POST requests, with paths relative to the base
 * URL. Every method except login and recuperarCuenta passes the session token as the token query
 * parameter, and each request object goes as the request body. Each method returns a Deferred of
 * Response, so the Retrofit instance that creates this interface needs a coroutine call adapter. A
 * non-2xx reply arrives as an unsuccessful Response rather than an exception, and ApiRepository
 * awaits each call and turns it into a body or null.
 */
package mx.Welvator.EverestApp.api

import kotlinx.coroutines.Deferred

import mx.Welvator.EverestApp.models.AceptarRetoRequest
import mx.Welvator.EverestApp.models.AceptarRetoResponse
import mx.Welvator.EverestApp.models.CambiarAvatarRequest
import mx.Welvator.EverestApp.models.CambiarAvatarResponse
import mx.Welvator.EverestApp.models.CampaignsResponse
import mx.Welvator.EverestApp.models.FinalizarRequest
import mx.Welvator.EverestApp.models.FinalizarResponse
import mx.Welvator.EverestApp.models.FireBaseRequest
import mx.Welvator.EverestApp.models.FireBaseResponse
import mx.Welvator.EverestApp.models.HistorialResponse
import mx.Welvator.EverestApp.models.LoginRequest
import mx.Welvator.EverestApp.models.LoginResponse
import mx.Welvator.EverestApp.models.PerfilResponse
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.models.PreguntasResponse
import mx.Welvator.EverestApp.models.RecuperarRequest
import mx.Welvator.EverestApp.models.RecuperarResponse
import mx.Welvator.EverestApp.models.ResponderRequest
import mx.Welvator.EverestApp.models.ResponderResponse
import mx.Welvator.EverestApp.models.TriviaRequest
import mx.Welvator.EverestApp.models.TriviaResponse
import mx.Welvator.EverestApp.models.UsuariosRequest
import mx.Welvator.EverestApp.models.UsuariosResponse
import mx.Welvator.EverestApp.models.retoPendienteResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface APIModels {
    /**
     * Sends no token query parameter, so the credentials travel only in the body.
     */
    @POST("api/auth/login")
    fun login(@Body loginRequest: LoginRequest):
            Deferred<Response<LoginResponse>>

    /**
     * Like login, it sends no token and only the request body.
     */
    @POST("api/auth/recuperar_cuenta_everest")
    fun recuperarCuenta(@Body recuperarRequest: RecuperarRequest): Deferred<Response<RecuperarResponse>>

    /**
     * Sends the token in the query string and the FireBaseRequest in the body.
     */
    @POST("api/token_firebase")
    fun firebase(@Query("token")token: String, @Body fireBaseRequest: FireBaseRequest): Deferred<Response<FireBaseResponse>>

    /**
     * Returns the same LoginResponse type as login, but the stored token selects the data instead
     * of credentials.
     */
    @POST("api/obtener_lugares_jugadores")
    fun infoLogin(@Query("token")token: String): Deferred<Response<LoginResponse>>

    @POST("api/historial_jugador")
    fun obtenerHistorial(@Query("token")token: String): Deferred<Response<HistorialResponse>>
  
    /**
     * Takes only the token and sends no body.
     */
    @POST("api/obtener_retos_pendientes")
    fun obtenerRetosPendientes(@Query("token") token: String) : Deferred<Response<retoPendienteResponse>>

    /**
     * The method name differs from its path, because it posts to iniciar_reto with a
     * TriviaRequest.
     */
    @POST("api/iniciar_reto")
    fun generarTrivia(@Query("token") token: String, @Body triviaRequest: TriviaRequest) : Deferred <Response<TriviaResponse>>

    @POST("api/obtener_preguntas")
    fun obtenerPreguntas(@Query("token") token: String, @Body preguntasRequest: PreguntasRequest): Deferred<Response<PreguntasResponse>>

    @POST("api/responder_pregunta")
    fun responderPregunta(@Query("token") token: String, @Body responderRequest: ResponderRequest) : Deferred<Response<ResponderResponse>>

    @POST("api/perfil_jugador")
    fun obtenerPerfil(@Query("token") token: String) : Deferred<Response<PerfilResponse>>

    @POST("api/obtener_jugadores")
    fun obtenerUsuarios(@Query("token") token: String, @Body usuariosRequest: UsuariosRequest) : Deferred<Response<UsuariosResponse>>

    @POST("api/cambiar_avatar")
    fun cambiarAvatar(@Query("token") token: String, @Body cambiarAvatarRequest: CambiarAvatarRequest) : Deferred<Response<CambiarAvatarResponse>>

    @POST("api/aceptar_reto")
    fun aceptarReto(@Query("token") token: String, @Body aceptarRetoRequest: AceptarRetoRequest) : Deferred<Response<AceptarRetoResponse>>

    @POST("api/finalizar_reto")
    fun finalizarReto(@Query("token") token: String, @Body finalizarRequest: FinalizarRequest) : Deferred<Response<FinalizarResponse>>

    @POST("api/obtener_campanias")
    fun obtenerCampaigns(@Query("token")token: String): Deferred<Response<CampaignsResponse>>
}
