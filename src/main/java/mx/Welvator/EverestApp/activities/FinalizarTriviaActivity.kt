/*
 * Closes out a trivia with one button that goes back to the main screen. It clears the whole back
 * stack so none of the trivia screens stay behind it.
 */
package mx.Welvator.EverestApp.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_finalizar_trivia.*

import mx.Welvator.EverestApp.R

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class FinalizarTriviaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finalizar_trivia)

        buttonOk.onClick {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the current
            // task, so MainActivity becomes its only activity and back leaves the app.
            var intent = intentFor<MainActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            startActivity(intent)
        }
    }
}
