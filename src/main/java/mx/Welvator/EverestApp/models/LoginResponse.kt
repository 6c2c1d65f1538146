package mx.Welvator.EverestApp.models

// Este modelo define la estructura de los datos que se reciben del API
data class LoginResponse(
    val estatus: String,
    val apuesta: String,
    val estatus_reto: String?,
    val existe_reto: String?,
    val login: String,
    val lugares: List<Lugar>,
    val mensaje: String,
    val mensaje_reto: String?,
    val reto_id: Int?,
    val tipo_reto: String?,
    val tipo_jugador_reto: String?,
    val nombre_retador: String,
    val token: String,
    val usuario: Usuario
)
