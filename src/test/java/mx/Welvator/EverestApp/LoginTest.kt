package mx.Welvator.EverestApp

import kotlinx.android.synthetic.main.activity_login.*
import mx.Welvator.EverestApp.utils.SharedPreferencesApp
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : ScreenTest() {
    @Test
    fun emptyUserIsAskedFor() {
        assertTrue(app is SharedPreferencesApp)
        val login = launcher()
        login.editTextPassword.setText("ana123")
        click(login.buttonIniciar)
        waitForToast("Ingresa un nombre de usuario")
        assertTrue(login.buttonIniciar.isEnabled)
    }
}
