/*
 * Lets a user ask for account recovery by email. A tap with a non-empty field sends a
 * RecuperarRequest through ApiViewModel and then observes its recuperarCuentaLiveData. A non-null
 * response shows the server message and opens CorreoActivity. A null one shows an error only when
 * preferences.error is set, preferring the shared errorResponse message. It then resets the flag
 * and errorResponse.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_recuperar.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.RecuperarRequest
import mx.Welvator.EverestApp.models.RecuperarResponse
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RecuperarActivity : AppCompatActivity() {
    private lateinit var apiViewModel: ApiViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recuperar)
        Glide.with(this)
            .load(R.drawable.logo_everest)
            .into(imageView)
        // Scoped to this activity, so the same ApiViewModel and its LiveData outlive configuration
        // changes.
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        buttonRecuperar.setOnClickListener {

            // Only an empty field is rejected; whitespace-only text is still sent as the email.
            if ( editTextCorreo2.text.isNullOrEmpty() ){
                Toast.makeText(this, "Ingresa un correo", Toast.LENGTH_SHORT).show()
            }
            else {
                apiViewModel.fetchRecuperarCuenta( RecuperarRequest( editTextCorreo2.text.toString() ))
                // Only this tap's observer stays, and a handled result is cleared, so each result
                // is shown once.
                apiViewModel.recuperarCuentaLiveData.removeObservers(this)
                apiViewModel.recuperarCuentaLiveData.observe (this, Observer <RecuperarResponse>{ result ->
                    if (result != null) {
                        // mensaje is force-unwrapped, so a response without a message throws here.
                        toast(result.mensaje!!)
                        startActivity<CorreoActivity>()
                        // Setting null calls this observer again with null; with preferences.error
                        // false, that pass only clears errorResponse and shows nothing.
                        apiViewModel.recuperarCuentaLiveData.value = null

                    } else {
                        // The error toast depends on this flag, not on errorResponse alone.
                        if(preferences.error == true ){
                            if(errorResponse?.mensaje != null)
                                toast( errorResponse!!.mensaje!!)
                            else toast("Error intentar recuperar la cuenta, por favor intentalo de nuevo en unos minutos.")
                            preferences.error = false }
                        errorResponse = null
                    }
                })
            }
        }
    }
}
