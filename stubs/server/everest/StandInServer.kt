// Plain stand-in for the game's server, which this project does not have: every api/ path that
// APIModels calls, answered from everest-data.json beside this file and from state kept in memory
// (tokens, challenges, answers, avatars). It listens on this machine at ApiFactory's base URL.
//
// The game's rules as this stand-in keeps them:
// - Level: 1 + points / 100, named "Nivel N"; subio_nivel is "S" when a finish raises it.
// - A challenge in play has estatus A. A personal one (tipo 1) is played by its player alone; a
//   duel (tipo 2 mano a mano, tipo 3 muerte súbita) is played by the challenger first, becomes P
//   (pending) when the challenger finishes, A when the opponent accepts, R when rejected, and F
//   when the one who plays last finishes it.
// - Personal: each right answer wins 10 points. Duel: the one with more right answers wins the
//   wager from the other (the loser pays at most what he has); a tie moves no points.
// - A player starts no challenge while one he has not finished is in play, and wagers no more
//   than his points; opponents are the other players whose points cover the wager.
package everest

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import mx.Welvator.EverestApp.api.ApiFactory
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID

object StandInServer {
    class Jugador(val id: Int, val usuario: String, val password: String, val email: String, val nombres: String,
                  val apellidos: String, val puesto: String, var puntos: Int, var foto: String) {
        var firebase: String? = null
        val nombre get() = "$nombres $apellidos"
    }
    class Categoria(val id: Int, val nombre: String)
    class Campania(val id: Int, val nombre: String, val categorias: List<Categoria>)
    class Pregunta(val id: Int, val categoria: Int, val pregunta: String, val opciones: List<String>, val correcta: String)
    class Datos(val jugadores: List<Jugador>, val campanias: List<Campania>, val preguntas: List<Pregunta>)

    class Reto(val id: Int, val tipo: Int, val apuesta: Int, val retador: Jugador, val contrincante: Jugador?,
               val preguntas: List<Pregunta>, var estatus: String) {
        val fecha: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val respuestas = mutableMapOf<Int, MutableMap<Int, Boolean>>()
        val terminaron = mutableSetOf<Int>()
        val ganados = mutableMapOf<Int, Int>()
        val ganador = mutableMapOf<Int, String>()
        fun aciertos(j: Jugador) = respuestas[j.id]?.values?.count { it } ?: 0
        fun otro(j: Jugador) = if (j === retador) contrincante else retador
        fun juega(j: Jugador) = j === retador || (j === contrincante && retador.id in terminaron)
        fun enJuego(j: Jugador) = estatus == "A" && juega(j) && j.id !in terminaron
    }

    private class Respuesta(val codigo: Int, val cuerpo: Any)

    private val gson = Gson()
    lateinit var datos: Datos
        private set
    private val tokens = mutableMapOf<String, Jugador>()
    private val retos = mutableListOf<Reto>()
    private val avatares = mutableMapOf<String, ByteArray>()
    private var server: HttpServer? = null

    /** Starts the server once per process; each call lays its state anew from the data file. */
    @Synchronized
    fun start() {
        datos = gson.fromJson(File("stubs/server/everest/everest-data.json").readText(), Datos::class.java)
        tokens.clear()
        retos.clear()
        avatares.clear()
        if (server != null) return
        val url = URI(ApiFactory.baseUrl)
        server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext("/") { exchange -> synchronized(this@StandInServer) { atender(exchange) } }
            start()
        }
    }

    private fun atender(exchange: HttpExchange) {
        val ruta = exchange.requestURI.path.removePrefix("/")
        val respuesta = try {
            if (exchange.requestMethod == "GET") {
                imagen(exchange, ruta)
                return
            }
            val cuerpo = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            val token = exchange.requestURI.query?.split("&")?.firstOrNull { it.startsWith("token=") }?.substringAfter("=")
            when (ruta) {
                "api/auth/login" -> login(cuerpo)
                "api/auth/recuperar_cuenta_everest" -> recuperar(cuerpo)
                else -> tokens[token]?.let { jugador -> api(ruta, jugador, cuerpo, token!!) }
                    ?: Respuesta(401, mapOf("estatus" to "ERROR", "login" to "N", "mensaje" to "Tu sesión no es válida, inicia sesión de nuevo"))
            }
        } catch (e: RuntimeException) {
            Respuesta(400, mapOf("estatus" to "ERROR", "mensaje" to "Petición no válida: ${e.message}"))
        }
        val bytes = gson.toJson(respuesta.cuerpo).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(respuesta.codigo, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun api(ruta: String, j: Jugador, c: JsonObject, token: String): Respuesta = when (ruta) {
        "api/token_firebase" -> { j.firebase = c.get("firebase")?.asString; ok("Token registrado") }
        "api/obtener_lugares_jugadores" -> Respuesta(200, infoJugador(j, token))
        "api/obtener_campanias" -> ok(datos.campanias.map { campania ->
            mapOf("campanias_id" to campania.id, "nombre_campania" to campania.nombre, "categorias" to campania.categorias) })
        "api/perfil_jugador" -> ok(mapOf("id" to j.id, "nivel" to nivel(j.puntos), "nombre" to j.nombre, "puesto" to j.puesto,
            "score" to j.puntos, "partidas_disponibles" to retos.count { it.juega(j) && it.estatus in setOf("P", "A") && j.id !in it.terminaron }))
        "api/obtener_jugadores" -> jugadores(j, c.get("puntos_apostar").asInt)
        "api/iniciar_reto" -> iniciar(j, c)
        "api/responder_pregunta" -> responder(j, c.get("id").asInt, c.get("respuesta").asString)
        "api/finalizar_reto" -> finalizar(j, reto(j, c.get("id")?.takeIf { !it.isJsonNull }?.asInt))
        "api/obtener_retos_pendientes" -> Respuesta(200, mapOf("retos" to retos.filter {
            (it.contrincante === j && it.estatus == "P") || (it.retador === j && it.contrincante != null && it.estatus in setOf("P", "A")) }
            .map { r -> pendiente(r, j) }))
        "api/aceptar_reto" -> aceptar(j, reto(j, c.get("reto_id").asInt), c.get("aceptado").asString)
        "api/obtener_preguntas" -> reto(j, c.get("reto_id").asInt)?.let { r ->
            Respuesta(200, mapOf("estatus" to "OK", "login" to "S", "numero_reto" to r.id,
                "mensaje" to r.preguntas.filter { it.id !in (r.respuestas[j.id] ?: emptyMap<Int, Boolean>()) }.map { pregunta(it, r) }))
        } ?: noExiste()
        "api/historial_jugador" -> Respuesta(200, mapOf("estatus" to "OK", "login" to "S",
            "jugador" to mapOf("nombre" to j.nombre, "url_foto" to foto(j)),
            "mensaje" to retos.filter { it.estatus == "F" && it.juega(j) }.reversed().map { r -> historial(r, j) }))
        "api/cambiar_avatar" -> avatar(j, c.get("avatar").asString)
        else -> Respuesta(404, mapOf("estatus" to "ERROR", "mensaje" to "No existe $ruta"))
    }

    private fun ok(mensaje: Any) = Respuesta(200, mapOf("estatus" to "OK", "login" to "S", "mensaje" to mensaje))

    private fun error(codigo: Int, mensaje: String, extra: Map<String, Any> = emptyMap()) =
        Respuesta(codigo, mapOf("estatus" to "ERROR", "login" to "S", "mensaje" to mensaje) + extra)

    private fun noExiste() = error(404, "El reto no existe")

    private fun nivel(puntos: Int) = "Nivel ${1 + puntos / 100}"

    private fun foto(j: Jugador) = if (j.foto.startsWith("avatar/")) ApiFactory.baseUrl + j.foto else ApiFactory.baseUrl + "foto/${j.foto}.png"

    private fun tipoTexto(tipo: Int) = when (tipo) { 1 -> "Personal"; 2 -> "Mano a mano"; else -> "Muerte súbita" }

    private fun login(c: JsonObject): Respuesta {
        val j = datos.jugadores.firstOrNull { it.usuario == c.get("usuario")?.asString && it.password == c.get("password")?.asString }
            ?: return Respuesta(401, mapOf("estatus" to "ERROR", "login" to "N", "mensaje" to "Usuario o contraseña incorrectos"))
        val token = UUID.randomUUID().toString()
        tokens[token] = j
        return Respuesta(200, infoJugador(j, token))
    }

    private fun recuperar(c: JsonObject): Respuesta {
        val email = c.get("email")?.asString?.trim()
        val j = datos.jugadores.firstOrNull { it.email.equals(email, ignoreCase = true) }
            ?: return error(404, "No existe una cuenta con el correo $email")
        return Respuesta(200, mapOf("estatus" to "OK", "mensaje" to "Enviamos las instrucciones para recuperar tu cuenta a ${j.email}"))
    }

    /** The reply of login and obtener_lugares_jugadores: the player, the ranking and his challenge in play. */
    private fun infoJugador(j: Jugador, token: String): Map<String, Any?> {
        val lugares = datos.jugadores.sortedByDescending { it.puntos }.map { o ->
            mapOf("id" to o.id, "nombres" to o.nombres, "apellidos" to o.apellidos, "nivel" to nivel(o.puntos), "puesto" to o.puesto,
                "total_puntos" to o.puntos, "url_foto" to foto(o))
        }
        val reto = retos.firstOrNull { it.juega(j) && it.estatus in setOf("P", "A") && j.id !in it.terminaron }
            ?: retos.firstOrNull { it.retador === j && it.estatus in setOf("P", "A") }
        val info = mutableMapOf<String, Any?>("estatus" to "OK", "login" to "S", "mensaje" to "Bienvenido ${j.nombres}", "token" to token,
            "lugares" to lugares, "existe_reto" to if (reto == null) "N" else "S", "apuesta" to (reto?.apuesta?.toString() ?: ""),
            "nombre_retador" to (reto?.retador?.nombre ?: ""),
            "usuario" to mapOf("id" to j.id, "nombre" to j.nombre, "nivel" to nivel(j.puntos), "puesto" to j.puesto,
                "puntos_acumulados" to j.puntos, "foto" to foto(j)))
        if (reto != null) {
            val soyRetador = reto.retador === j
            info += mapOf("reto_id" to reto.id, "estatus_reto" to reto.estatus, "tipo_jugador_reto" to if (soyRetador) "R" else "C",
                "tipo_reto" to reto.tipo.toString(), "mensaje_reto" to when {
                    reto.estatus == "A" && j.id !in reto.terminaron -> "Tienes un reto de ${tipoTexto(reto.tipo)} sin terminar"
                    soyRetador -> "Esperando a que ${reto.contrincante?.nombre} termine tu reto"
                    else -> "${reto.retador.nombre} te ha retado a ${tipoTexto(reto.tipo)}"
                })
        }
        return info
    }

    private fun jugadores(j: Jugador, apuesta: Int): Respuesta {
        if (apuesta > j.puntos) return error(400, "No tienes puntos suficientes para apostar $apuesta")
        return ok(datos.jugadores.filter { it !== j && it.puntos >= apuesta }
            .map { mapOf("id" to it.id, "nombre" to it.nombre, "puesto" to it.puesto, "url_foto" to foto(it)) })
    }

    private fun pregunta(p: Pregunta, r: Reto) = mapOf("id" to p.id, "reto_id" to r.id, "pregunta" to p.pregunta,
        "opciona" to p.opciones[0], "opcionb" to p.opciones[1], "opcionc" to p.opciones[2], "opciond" to p.opciones[3])

    private fun iniciar(j: Jugador, c: JsonObject): Respuesta {
        retos.firstOrNull { it.enJuego(j) }?.let {
            return error(409, "Tienes un reto sin terminar", mapOf("reto" to it.id))
        }
        val tipo = c.get("tipo_reto").asInt
        val apuesta = c.get("apuesta").asInt
        if (apuesta < 0 || apuesta > j.puntos) return error(400, "No tienes puntos suficientes para apostar $apuesta")
        val contrincante = if (tipo == 1) null else datos.jugadores.firstOrNull { it.id == c.get("contrincante")?.takeIf { !it.isJsonNull }?.asInt }
            ?: return error(400, "Elige a tu contrincante")
        val campania = datos.campanias.firstOrNull { it.id == c.get("campania").asInt } ?: return error(400, "La campaña no existe")
        val categorias = c.get("categorias").asString.split(",").mapNotNull { it.trim().toIntOrNull() }
            .filter { id -> campania.categorias.any { it.id == id } }
        val preguntas = datos.preguntas.filter { it.categoria in categorias }.take(5)
        if (preguntas.isEmpty()) return error(400, "Elige al menos una categoría de la campaña")
        val reto = Reto(retos.size + 1, tipo, apuesta, j, contrincante, preguntas, "A")
        retos += reto
        return ok(preguntas.map { pregunta(it, reto) })
    }

    private fun responder(j: Jugador, id: Int, respuesta: String): Respuesta {
        val reto = retos.lastOrNull { r -> r.enJuego(j) && r.preguntas.any { it.id == id } }
            ?: return error(404, "La pregunta no es de un reto en juego", mapOf("error_id" to 1))
        val correcta = reto.preguntas.first { it.id == id }.correcta == respuesta
        reto.respuestas.getOrPut(j.id) { mutableMapOf() }[id] = correcta
        return if (correcta) ok("Respuesta correcta") else error(300, "Respuesta incorrecta", mapOf("error_id" to 0))
    }

    private fun reto(j: Jugador, id: Int?) = retos.firstOrNull { it.id == id && it.juega(j) }

    private fun aceptar(j: Jugador, r: Reto?, aceptado: String): Respuesta {
        if (r == null || r.contrincante !== j || r.estatus != "P") return error(404, "El reto ya no está pendiente")
        r.estatus = if (aceptado == "S") "A" else "R"
        return Respuesta(200, mapOf("estatus" to "OK", "login" to "S", "tipo_reto" to r.tipo.toString(),
            "mensaje" to if (aceptado == "S") "Reto aceptado" else "Reto rechazado"))
    }

    private fun finalizar(j: Jugador, r: Reto?): Respuesta {
        if (r == null) return noExiste()
        if (j.id in r.terminaron || r.estatus != "A") return error(400, "Este reto no está en juego")
        val antes = j.puntos / 100
        r.terminaron += j.id
        val otro = r.otro(j)
        if (otro != null && otro.id !in r.terminaron) {
            r.estatus = "P"
            return error(409, "Tu reto fue enviado a ${otro.nombre}, te avisaremos cuando lo conteste", mapOf("tipo_mensaje" to "A"))
        }
        if (otro == null) {
            r.ganados[j.id] = 10 * r.aciertos(j)
            r.ganador[j.id] = "S"
            j.puntos += r.ganados.getValue(j.id)
        } else {
            val diferencia = r.aciertos(j) - r.aciertos(otro)
            val (ganador, perdedor) = if (diferencia >= 0) j to otro else otro to j
            val pago = if (diferencia == 0) 0 else minOf(r.apuesta, perdedor.puntos)
            perdedor.puntos -= pago
            ganador.puntos += pago
            r.ganados[ganador.id] = pago
            r.ganados[perdedor.id] = -pago
            r.ganador[ganador.id] = if (diferencia == 0) "E" else "S"
            r.ganador[perdedor.id] = if (diferencia == 0) "E" else "N"
        }
        r.estatus = "F"
        val mensaje = mapOf("contrincante" to r.contrincante?.let { r.aciertos(it) }, "retador" to r.aciertos(r.retador),
            "es_ganador" to r.ganador[j.id], "porcentaje" to 100 * r.aciertos(j) / r.preguntas.size, "puntos" to j.puntos,
            "puntos_ganados" to r.ganados[j.id], "total_correctas" to r.aciertos(j), "total_preguntas" to r.preguntas.size)
        return Respuesta(200, mapOf("estatus" to "OK", "login" to "S", "mensaje" to mensaje,
            "subio_nivel" to mapOf("subio" to if (j.puntos / 100 > antes) "S" else "N", "nombre_nivel" to nivel(j.puntos))))
    }

    private fun pendiente(r: Reto, j: Jugador): Map<String, Any?> {
        val otro = r.otro(j)!!
        return mapOf("reto_id" to r.id, "tipo_reto" to r.tipo.toString(), "contrincante" to otro.nombre, "foto_contrincante" to foto(otro),
            "contestado_retador" to if (r.retador.id in r.terminaron) "S" else "N",
            "contestado_contrincante" to if (otro.id in r.terminaron && otro !== r.retador) "S" else "N",
            "apuesta" to r.apuesta.toString(), "estatus_reto" to r.estatus, "tipo_jugador" to if (r.retador === j) "R" else "C")
    }

    private fun historial(r: Reto, j: Jugador) = mapOf("id" to r.id, "tipo_reto" to tipoTexto(r.tipo), "fecha_reto" to r.fecha,
        "nombre" to j.nombre, "retador" to (r.otro(j)?.nombre ?: "Personal"), "apuesta_puntos" to r.apuesta,
        "puntos_ganados" to r.ganados[j.id]?.toString(), "ganado" to r.ganador[j.id], "url_foto" to foto(r.otro(j) ?: j))

    private fun avatar(j: Jugador, base64: String): Respuesta {
        val png = try { Base64.getDecoder().decode(base64) } catch (e: IllegalArgumentException) { null }
        if (png == null || png.size < 8 || String(png, 1, 3) != "PNG") return error(400, "La imagen no es un PNG válido")
        j.foto = "avatar/${j.id}-${avatares.size + 1}.png"
        avatares[j.foto] = png
        return Respuesta(200, mapOf("estatus" to "OK", "login" to "S", "mensaje" to "Tu avatar se actualizó", "url_foto" to foto(j)))
    }

    private fun imagen(exchange: HttpExchange, ruta: String) {
        val bytes = avatares[ruta] ?: File("src/main/res/drawable/" + ruta.removePrefix("foto/")).takeIf { ruta.startsWith("foto/") && it.isFile }?.readBytes()
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }
}
