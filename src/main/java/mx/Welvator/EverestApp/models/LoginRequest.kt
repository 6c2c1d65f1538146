package mx.Welvator.EverestApp.models

// Este modelo define la estructura de los datos de la petición de inicio de sesión
data class LoginRequest(
    val usuario: String,
    val password: String
)
