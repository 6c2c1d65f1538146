/*
 * Runs the login screen: it checks the username and password, sends them through ApiViewModel,
 * saves the returned session data in preferences, then registers the Firebase instance token
 * before opening MainActivity. Control moves in a chain: the button calls fetchLogin, the
 * loginLiveData observer stores the response and asks Firebase for a token, that callback calls
 * firebase, and the firebaseLiveData observer finishes the login. preferences.logueado marks a
 * finished login and guards the login observer. A null value together with preferences.error is
 * treated as a failed request.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.squareup.moshi.Moshi

import kotlinx.android.synthetic.main.activity_login.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.FireBaseRequest
import mx.Welvator.EverestApp.models.FireBaseResponse
import mx.Welvator.EverestApp.models.LoginRequest
import mx.Welvator.EverestApp.models.LoginResponse
import mx.Welvator.EverestApp.models.Usuario
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class LoginActivity : AppCompatActivity() {

    private lateinit var apiViewModel: ApiViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Resets the shared flags each time the screen is created, so a logueado or error value
        // left from earlier does not skip the login handling or raise an error toast.
        preferences.logueado = false
        preferences.error = false
        retoAceptado = false
        Glide.with(this).load(R.drawable.logo_everest).into(imageViewLogo)
        FirebaseApp.initializeApp(this)
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        // Fills in the credentials saved at the last successful login when remember was checked
        // then.
        if (preferences.recordar_inicio) {
            editTextUsuario.setText(preferences.usuario)
            editTextPassword.setText(preferences.password)
            checkBoxRecordarInicio.isChecked = preferences.recordar_inicio
        }
        // Logs each key and value carried in the launching intent's extras.
        intent.extras?.let {
            for (key in it.keySet()) {
                Log.e("Notification Data", "Key: $key Value: ${intent.extras?.get(key)}")
            }
        }
        textViewOlvide.onClick {
            startActivity<RecuperarActivity>()
        }
        buttonIniciar.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling the button prevents a second request while one is pending. It is
                // enabled again on empty input, on a login or Firebase error, and on Firebase
                // success.
                buttonIniciar.isEnabled = false
                if (editTextUsuario.text.isNullOrEmpty()) {
                    Toast.makeText(this@LoginActivity, "Ingresa un nombre de usuario", Toast.LENGTH_SHORT).show()
                    buttonIniciar.isEnabled = true
                } else if (editTextPassword.text.isNullOrEmpty()) {
                    Toast.makeText(this@LoginActivity, "Ingresa una contraseña", Toast.LENGTH_SHORT).show()
                    buttonIniciar.isEnabled = true
                } else {
                    apiViewModel.fetchLogin(LoginRequest(editTextUsuario.text.toString(), editTextPassword.text.toString()))
                }
            }
        })

        apiViewModel.loginLiveData.observe(this, object: Observer<LoginResponse> {
            override fun onChanged(response: LoginResponse?) {
                if (response != null) {
                    // Once a login has completed, logueado is true and a repeated response is not
                    // stored again. It is still cleared below.
                    if (!preferences.logueado) {
                        preferences.token = response.token
                        if (checkBoxRecordarInicio.isChecked) {
                            preferences.usuario = editTextUsuario.text.toString()
                            preferences.password = editTextPassword.text.toString()
                            preferences.recordar_inicio = true
                        } else {
                            preferences.recordar_inicio = false
                        }
                        preferences.foto_perfil = response.usuario.foto
                        preferences.nombre = response.usuario.nombre
                        // The points value must be non-null here, because the !! throws otherwise.
                        preferences.puntos_acumulados = response.usuario.puntos_acumulados!!
                        // The challenge fields are read only when existe_reto is "S", and each
                        // must be present. tipo_reto arrives as a string and is stored as an Int.
                        if (response.existe_reto == "S") {
                            preferences.reto_id = response.reto_id!!
                            preferences.tipo_jugador_reto = response.tipo_jugador_reto!!
                            preferences.estatus_reto = response.estatus_reto!!
                            preferences.mensaje_reto = response.mensaje_reto!!
                            preferences.existe_reto = response.existe_reto
                            preferences.tipo_reto = response.tipo_reto!!.toInt()
                        } else {
                            preferences.existe_reto = "N"
                        }
                        // The user object and the whole response are stored in preferences as JSON
                        // strings built by Moshi adapters.
                        val moshi = Moshi.Builder().build()
                        val jsonInfoAdapter = moshi.adapter(Usuario::class.java)
                        preferences.info_usuario = jsonInfoAdapter.toJson(response.usuario)
                        loginResponse = response
                        val jsonLoginAdapter = moshi.adapter(LoginResponse::class.java)
                        preferences.loginResponse = jsonLoginAdapter.toJson(response)
                        // The token request is asynchronous, so the login is not finished until
                        // its callback sends the token through apiViewModel.firebase.
                        val instanceId = FirebaseInstanceId.getInstance()
                        instanceId.instanceId
                            .addOnCompleteListener(object: OnCompleteListener<InstanceIdResult> {
                                override fun onComplete(task: Task<InstanceIdResult>) {
                                    // On failure the chain stops here with the button enabled
                                    // again. The token and user data saved above stay in
                                    // preferences.
                                    if (!task.isSuccessful) {
                                        Log.w("failed", "getInstanceId failed", task.exception)
                                        Toast.makeText(this@LoginActivity, "Error al intentar conectar con firebase, revisa que tengas acceso a internet" , Toast.LENGTH_SHORT).show()
                                        buttonIniciar.isEnabled = true
                                        return
                                    }
                                    // Get new Instance ID token
                                    val token = task.result?.token
                                    val msg = "token:$token"
                                    Log.d("Token", msg)
                                    apiViewModel.firebase(FireBaseRequest(token))
                                }
                            })
                    }
                    // LiveData keeps its last value and delivers it again to a newly attached
                    // observer. Setting null stops the same response from being handled twice. The
                    // resulting null callback does nothing while error is false.
                    apiViewModel.loginLiveData.value = null
                } else if (preferences.error) {
                    Toast.makeText(this@LoginActivity, "Error al intentar acceder, verifica que el usuario y la constraseña sean correctos y tengas acceso a internet." , Toast.LENGTH_SHORT).show()
                    buttonIniciar.isEnabled = true
                    preferences.error = false
                    apiViewModel.loginLiveData.value = null
                }
            }
        })

        apiViewModel.firebaseLiveData.observe(this, object : Observer<FireBaseResponse> {
            override fun onChanged(response: FireBaseResponse?) {
                // A Firebase response completes the login: logueado is set before MainActivity
                // starts, and the value is cleared so the start is not repeated.
                if (response != null) {
                    buttonIniciar.isEnabled = true
                    preferences.logueado = true
                    startActivity<MainActivity>()
                    apiViewModel.firebaseLiveData.value = null
                } else if (preferences.error) {
                    Toast.makeText(this@LoginActivity, "Error al intentar conectar con firebase, revisa que tengas acceso a internet" , Toast.LENGTH_SHORT).show()
                    buttonIniciar.isEnabled = true
                    preferences.error = false
                    apiViewModel.firebaseLiveData.value = null
                }
            }
        })
    }

    /**
     * Clearing logueado when this screen returns to the foreground lets the next login response be
     * processed again.
     */
    override fun onResume() {
        preferences.logueado = false
        super.onResume()
    }
}
