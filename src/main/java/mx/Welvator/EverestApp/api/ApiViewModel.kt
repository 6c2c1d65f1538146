/*
 * Exposes each backend operation as a fire-and-forget method that launches a coroutine on the
 * Default dispatcher, asks the shared repository for the result and posts it to a dedicated
 * MutableLiveData that screens observe. All launches share one scope whose parent Job ties them
 * together, so one cancelAllRequests call reaches every request still in flight. Each result type
 * has its own LiveData, so observers of one call see nothing from another. No method returns a
 * value; callers must observe the matching field to receive the response.
 */
package mx.Welvator.EverestApp.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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
import kotlin.coroutines.CoroutineContext

class ApiViewModel: ViewModel() {
    /**
     * Parent of every coroutine started here; it is a plain Job, so an uncaught exception in any
     * child request cancels it and, with it, all other requests of the scope.
     */
    private val parentJob = Job()

    /**
     * Rebuilt on each read, but every read combines the same parentJob with Dispatchers.Default,
     * so the scope and cancelAllRequests act on one Job and the work runs off the main thread.
     */
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Default

    /**
     * Built once from the context above; once parentJob is cancelled, coroutines launched here are
     * cancelled before they start, so the fetch methods then have no effect.
     */
    private val scope = CoroutineScope(coroutineContext)
    /**
     * Single repository shared by all requests, created from ApiFactory.apiModels when the
     * ViewModel is constructed.
     */
    private val repository = ApiRepository(ApiFactory.apiModels)

    /**
     * Each field holds the latest response of one request; postValue is needed because results
     * arrive on a background thread, and if two results for one field are posted before the main
     * thread handles them, observers see only the last.
     */
    val loginLiveData = MutableLiveData<LoginResponse>()
    val firebaseLiveData = MutableLiveData<FireBaseResponse>()
    /**
     * Holds the same response type as loginLiveData but is filled only by fetchInfoLogin, so the
     * two can be observed separately.
     */
    val infoLoginLiveData = MutableLiveData<LoginResponse>()
    val recuperarCuentaLiveData = MutableLiveData<RecuperarResponse>()
    val campaignsLiveData = MutableLiveData<CampaignsResponse>()
    val perfilLiveData = MutableLiveData<PerfilResponse>()
    val historialLiveData = MutableLiveData<HistorialResponse>()
    val usuariosLiveData = MutableLiveData<UsuariosResponse>()
    val triviaLiveData = MutableLiveData<TriviaResponse>()
    val finalizarLiveData = MutableLiveData<FinalizarResponse>()
    val preguntasLiveData = MutableLiveData<PreguntasResponse>()
    val aceptarRetoLiveData = MutableLiveData<AceptarRetoResponse>()
    val responderPreguntaLiveData = MutableLiveData<ResponderResponse>()
    val cambiarAvatarLiveData = MutableLiveData<CambiarAvatarResponse>()
    val retosPendietesLiveData = MutableLiveData<retoPendienteResponse>()

    /**
     * A screen observes loginLiveData, calls this with the request and returns at once; when the
     * repository call completes on the Default dispatcher, the response is posted and the observer
     * runs on the main thread.
     */
    fun fetchLogin(loginRequest: LoginRequest) {
        scope.launch {
            loginLiveData.postValue(repository.login(loginRequest))
        }
    }

    fun firebase(fireBaseRequest: FireBaseRequest) {
        scope.launch {
            firebaseLiveData.postValue(repository.firebase(fireBaseRequest))
        }
    }

    fun fetchInfoLogin() {
        scope.launch {
            infoLoginLiveData.postValue(repository.infoLogin())
        }
    }

    fun fetchRecuperarCuenta(recuperarRequest: RecuperarRequest) {
        scope.launch {
            recuperarCuentaLiveData.postValue(repository.recuperarCuenta(recuperarRequest))
        }
    }

    fun fetchCampaigns() {
        scope.launch {
            campaignsLiveData.postValue(repository.obtenerCampaigns())
        }
    }

    fun fetchPerfil() {
        scope.launch {
            perfilLiveData.postValue(repository.obtenerPerfil())
        }
    }

    fun fetchHistorial() {
        scope.launch {
            historialLiveData.postValue(repository.obtenerHistorial())
        }
    }

    fun fetchUsuarios(usuariosRequest: UsuariosRequest) {
        scope.launch {
            usuariosLiveData.postValue(repository.obtenerUsuarios(usuariosRequest))
        }
    }

    fun fetchTrivia(triviaRequest: TriviaRequest) {
        scope.launch {
            triviaLiveData.postValue(repository.generarTrivia(triviaRequest))
        }
    }

    fun fetchFinalizar(finalizarRequest: FinalizarRequest) {
        scope.launch {
            finalizarLiveData.postValue(repository.finalizarReto(finalizarRequest))
        }
    }

    fun fetchPreguntas(preguntasRequest: PreguntasRequest) {
        scope.launch {
            preguntasLiveData.postValue(repository.obtenerPreguntas(preguntasRequest))
        }
    }

    fun fetchAceptarReto(aceptarRetoRequest: AceptarRetoRequest) {
        scope.launch {
            aceptarRetoLiveData.postValue(repository.aceptarReto(aceptarRetoRequest))
        }
    }

    fun fetchResponderPregunta(responderRequest: ResponderRequest) {
        scope.launch {
            responderPreguntaLiveData.postValue(repository.responderPregunta(responderRequest))
        }
    }

    fun fetchCambiarAvatar(cambiarAvatarRequest: CambiarAvatarRequest) {
        scope.launch {
            cambiarAvatarLiveData.postValue(repository.cambiarAvatar(cambiarAvatarRequest))
        }
    }

    fun fetchRetosPendientes() {
        scope.launch {
            retosPendietesLiveData.postValue(repository.retosPendientes())
        }
    }

    /**
     * Cancels parentJob through the context that contains it, signalling cancellation to every
     * running request; the Job stays cancelled afterwards, so later fetch calls start nothing.
     */
    fun cancelAllRequests() = coroutineContext.cancel()
}
