/*
 * Only inflates the activity_retospendientes layout; it adds no listeners, data loading or other
 * logic to the screen.
 */
package mx.Welvator.EverestApp.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import mx.Welvator.EverestApp.R

class RetoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retospendientes)

    }
}
