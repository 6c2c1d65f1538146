/*
 * Shows the logo and, on the accept button, opens the login screen; this screen itself is not
 * finished, so back returns here.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_correo.*

import mx.Welvator.EverestApp.R

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class CorreoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correo)

        Glide.with(this).load(R.drawable.logo_everest).into(imageViewLogo)

        // Anko's onClick runs this block as a coroutine handler.
        buttonAceptar.onClick {
            startActivity<LoginActivity>()
        }
    }
}
