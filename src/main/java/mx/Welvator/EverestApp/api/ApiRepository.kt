/*
 * Turns each APIModels call into a suspend function that awaits the Deferred and returns the
 * parsed body, or returns null after logging and setting preferences.error. Besides that flag,
 * failures report through two top-level variables shared by the whole process: errorResponse,
 * which most methods fill from the error body, and responseCode, which only responderPregunta
 * sets. A caller should check for null first and then read errorResponse, because the next failing
 * call overwrites it. Each authenticated call reads its token from preferences.token when it runs,
 * so the token must be stored before these methods are called.
 */
package mx.Welvator.EverestApp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import mx.Welvator.EverestApp.models.AceptarRetoRequest
import mx.Welvator.EverestApp.models.AceptarRetoResponse
import mx.Welvator.EverestApp.models.CambiarAvatarRequest
import mx.Welvator.EverestApp.models.CambiarAvatarResponse
import mx.Welvator.EverestApp.models.CampaignsResponse
import mx.Welvator.EverestApp.models.ErrorResponse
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
import mx.Welvator.EverestApp.utils.preferences
import retrofit2.Response

/**
 * Parsed error body of the latest failure from a method that parses one, or null when that body
 * had no mensaje. login, infoLogin, obtenerCampaigns, obtenerPerfil and obtenerHistorial never
 * touch it, so after their failures it may still hold an earlier call's error, and no method
 * clears it on success.
 */
var errorResponse : ErrorResponse? = null

/**
 * HTTP status of the latest failed responderPregunta reply; no other method writes it and nothing
 * resets it, so it starts at 0 and keeps its last value.
 */
var responseCode: Int = 0

/**
 * Wraps each APIModels call so callers get the reply body or null and never an exception. Every
 * failure, whether a non-2xx reply or a thrown exception, sets preferences.error. A
 * success never clears that flag here.
 */
class ApiRepository (private val api: APIModels) {

    /**
     * Metodos de la API
     */

    suspend fun login(loginRequest: LoginRequest): LoginResponse? {
        try {
            // A new LoginRequest is built from only usuario and password, and no token is sent.
            val response = api.login(loginRequest= LoginRequest(loginRequest.usuario, loginRequest.password)).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                // body() can be null even for a 2xx reply, so a null return does not always mean
                // preferences.error was set.
                return response.body()
            } else {
                Log.d("Error", response.errorBody().toString())
                preferences.error = true
            }
        }catch (e: Exception){
            Log.e("Error", e.toString())
            preferences.error = true
        }
            // Reached only after a failure, since every 2xx reply returns inside the try.
            return null
    }

    suspend fun firebase(fireBaseRequest: FireBaseRequest): FireBaseResponse? {
        try {
            // Sends the stored token together with the FireBaseRequest passed in.
            val response = api.firebase(token  = preferences.token,fireBaseRequest= fireBaseRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                // The error body is parsed as ErrorResponse JSON; a body that isn't valid JSON
                // makes fromJson throw, so the catch below sets the flag and errorResponse keeps
                // its earlier value.
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                // The error flag is set for every failed reply, as in the other methods.
                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            Log.e("Error", e.toString())
            preferences.error = true
        }
        return null
    }

    /**
     * Uses the stored token; a failed reply only logs and sets the flag.
     */
    suspend fun infoLogin(): LoginResponse? {
        try {
            val response = api.infoLogin(token  = preferences.token).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                Log.e("Error", response.errorBody().toString())
                preferences.error = true
            }
        }catch (e: Exception){
            // The exception is swallowed without a log line, so only the flag shows it happened.
            preferences.error = true
        }
        return null
    }

    /**
     * Same pattern as infoLogin: the error body is not parsed, so errorResponse is left unchanged.
     */
    suspend fun obtenerCampaigns(): CampaignsResponse? {
        try {
            val response = api.obtenerCampaigns(token  = preferences.token).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                Log.e("Error", response.errorBody().toString())
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    /**
     * Same flow as obtenerCampaigns, but for the player's profile endpoint.
     */
    suspend fun obtenerPerfil(): PerfilResponse? {
        try {
            val response = api.obtenerPerfil(token  = preferences.token).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                Log.e("Error", response.errorBody().toString())
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    /**
     * Unlike the three methods above, it also logs the exception it catches.
     */
    suspend fun obtenerHistorial() : HistorialResponse? {
        try {
            val response = api.obtenerHistorial(token  = preferences.token).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                Log.e("Error", response.errorBody().toString())
                preferences.error = true
            }
        }catch (e: Exception){
            Log.e("Error", e.toString())
            preferences.error = true
        }
        return null
    }

    suspend fun obtenerUsuarios(usuariosRequest: UsuariosRequest): UsuariosResponse? {
        try {
            // Sends the token and the UsuariosRequest; a failed reply has its error body parsed as
            // in firebase.
            val response = api.obtenerUsuarios(token  = preferences.token, usuariosRequest= usuariosRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun generarTrivia(triviaRequest: TriviaRequest): TriviaResponse? {
        try {
            // Starts a challenge through the iniciar_reto endpoint and returns its TriviaResponse.
            val response = api.generarTrivia(token  = preferences.token, triviaRequest= triviaRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                Log.e("Error", "" + response.errorBody())
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun finalizarReto(finalizarRequest: FinalizarRequest): FinalizarResponse? {
        try {
            // Same flow as firebase, but for finishing a challenge; an exception is logged before
            // the flag is set.
            val response = api.finalizarReto(token  = preferences.token, finalizarRequest= finalizarRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            Log.e("Error", e.toString())
            preferences.error = true
        }
        return null
    }

    suspend fun obtenerPreguntas(preguntasRequest: PreguntasRequest): PreguntasResponse? {
        try {
            // Same flow as obtenerUsuarios, with the PreguntasRequest as body.
            val response = api.obtenerPreguntas(token  = preferences.token, preguntasRequest=preguntasRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun aceptarReto(aceptarRetoRequest: AceptarRetoRequest): AceptarRetoResponse? {
        try {
            // Same flow as obtenerUsuarios, with the AceptarRetoRequest as body.
            val response = api.aceptarReto(token  = preferences.token, aceptarRetoRequest=aceptarRetoRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun responderPregunta(responderRequest: ResponderRequest): ResponderResponse? {
        try {
            // This is the only method that writes responseCode.
            val response = api.responderPregunta(token  = preferences.token, responderRequest=responderRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                // Any failing status is stored, so a 404 reply leaves responseCode at 404 while
                // errorResponse becomes null.
                responseCode = response.code()
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                // Only a 300 reply with a message keeps the error response
                if (errorResponse?.mensaje == null || response.code() != 300)
                    // A 300 reply falls outside the 200–299 range that isSuccessful accepts, so it
                    // reaches this branch; a body with mensaje "x" and code 300 keeps
                    // errorResponse, while the same body with code 400 clears it.
                    errorResponse = null
                // The flag is set even when a 300 message is kept, so callers see both the flag
                // and the message.
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun recuperarCuenta(recuperarRequest: RecuperarRequest): RecuperarResponse? {
        try {
            // Sends no token, matching the endpoint's declaration, which has no token parameter.
            val response = api.recuperarCuenta(recuperarRequest= recuperarRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun cambiarAvatar(cambiarAvatarRequest: CambiarAvatarRequest): CambiarAvatarResponse? {
        try {
            // Sends the stored token and the avatar data; a failed reply has its error body parsed
            // as in firebase.
            val response = api.cambiarAvatar(token  = preferences.token, cambiarAvatarRequest =cambiarAvatarRequest).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }

    suspend fun retosPendientes(): retoPendienteResponse? {
        try {
            // The repository method's name differs from the APIModels method it calls,
            // obtenerRetosPendientes.
            val response = api.obtenerRetosPendientes(token  = preferences.token).await()
            if (response.isSuccessful){
                Log.d("Service Done", response.body().toString())
                return response.body()
            } else {
                errorResponse = Gson().fromJson(response.errorBody()?.charStream(),
                    object : TypeToken<ErrorResponse>() {}.type)
                Log.e("error", "" + errorResponse?.mensaje)

                if (errorResponse?.mensaje == null)
                    errorResponse = null
                preferences.error = true
            }
        }catch (e: Exception){
            preferences.error = true
        }
        return null
    }
}
