/*
 * Runs a timed-free multiple-choice quiz that shows one question at a time as four tappable
 * options and sends the tapped option to the server through ApiViewModel. At start it picks one of
 * two shared question sets: triviaResponse, or preguntasResponse when a challenge was accepted.
 * Two LiveData observers drive progress. The answer result either advances preguntaActual or ends
 * the challenge, and the finish result opens the next screen or retries. Both observers depend on
 * the global preferences.error flag and errorResponse, and each resets them after handling a
 * reply.
 */
package mx.Welvator.EverestApp.activities

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_trivia.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.TriviaAdapter
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.FinalizarRequest
import mx.Welvator.EverestApp.models.ResponderRequest
import mx.Welvator.EverestApp.models.Trivia
import mx.Welvator.EverestApp.utils.TIPO_RETO_MUERTE_SUBITA
import mx.Welvator.EverestApp.utils.TIPO_RETO_PERSONAL
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.toast

class TriviaActivity : AppCompatActivity() {

    /**
     * Taken from ViewModelProviders, so the instance is tied to this activity's ViewModel store
     * rather than created anew per call.
     */
    private lateinit var apiViewModel: ApiViewModel
    var layoutManager: LinearLayoutManager? = null
    var adapter: TriviaAdapter? = null
    /**
     * Shared with the adapter. mostrarPregunta clears it and refills it with four entries, and the
     * click handler indexes it by row position, so list order must match the rows shown.
     */
    var triviaList: ArrayList<Trivia>? = null

    /**
     * Zero-based index into the chosen question set. With 5 questions, the fifth reply makes it 5,
     * so 5 < 5 fails and finalizarReto runs instead of showing another question.
     */
    var preguntaActual: Int = 0
    var numeroPreguntas: Int = 0

    /**
     * Stays -1 until mostrarPregunta shows a question, so with an empty question set no challenge
     * id is ever read.
     */
    var retoId: Int = -1

    var lista: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trivia)

        Glide.with(this).load(R.drawable.logo_devlyn).into(imageViewLogoLinealTrivia)
        Glide.with(this).load(preferences.foto_perfil).into(imageViewFotoPerfil)
        Glide.with(this).load(R.drawable.mono_preguntas).into(imageViewMonoPreguntas)

        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        // Must exist before mostrarPregunta runs, since that method dereferences it with !!.
        triviaList = arrayListOf()

        jugando = true

        // Hidden until an option is tapped, and shown again while an answer is in flight.
        spinner.visibility = View.GONE
        textViewNombreTrivia.text = preferences.nombre

        // numeroPreguntas comes from the response that mostrarPregunta shows:
        // triviaResponse unless a challenge was accepted, else preguntasResponse.
        if (triviaResponse != null && !retoAceptado){
            numeroPreguntas = triviaResponse!!.mensaje.size

            if (numeroPreguntas > 0){
                mostrarPregunta(preguntaActual)
            }
        }else if (preguntasResponse != null){
            numeroPreguntas = preguntasResponse!!.mensaje.size

            if (numeroPreguntas > 0){
                mostrarPregunta(preguntaActual)
            }
        }

        // A non-null value is a successful answer. A null value arrives either after this observer
        // resets the value or on failure, and preferences.error tells the two apart. A reset
        // therefore only hides the spinner and clears errorResponse.
        apiViewModel.responderPreguntaLiveData.observe(this, Observer {

            if (it != null){

                spinner.visibility = View.GONE

                // Each player releases itself in its completion listener, so a new player per
                // answer does not keep resources after the sound ends.
                MediaPlayer.create(this, R.raw.correcto).apply { setOnCompletionListener { it.release() } }.start()
                preguntaActual = preguntaActual + 1
                if (preguntaActual < numeroPreguntas){
                    mostrarPregunta(preguntaActual)
                }else{
                    finalizarReto(retoId)
                }

                // Clearing the value stops LiveData from re-delivering the same success to this or
                // a later observer. It triggers the null branch with preferences.error false.
                apiViewModel.responderPreguntaLiveData.value = null

            }else{

                spinner.visibility = View.GONE

                if (preferences.error){

                    // In a personal game, every failed answer counts as answered and the game moves
                    // on.
                    if (preferences.tipo_reto == TIPO_RETO_PERSONAL){

                        MediaPlayer.create(this, R.raw.incorrecto).apply { setOnCompletionListener { it.release() } }.start()
                        preguntaActual = preguntaActual + 1
                        if (preguntaActual < numeroPreguntas){
                            mostrarPregunta(preguntaActual)
                        }else{
                            finalizarReto(retoId)
                        }

                    }else{

                        // An error_id of 0 is handled as a wrong answer. Any other id means the
                        // send failed: preguntaActual is left unchanged, so the same question
                        // stays up for another tap.
                        if (errorResponse!!.error_id == 0){

                            MediaPlayer.create(this, R.raw.incorrecto).apply { setOnCompletionListener { it.release() } }.start()

                            // In sudden death, the first wrong answer ends the challenge. Other
                            // types move on to the next question.
                            if (preferences.tipo_reto == TIPO_RETO_MUERTE_SUBITA){

                                finalizarReto(retoId)

                            }else{

                                preguntaActual = preguntaActual + 1
                                if (preguntaActual < numeroPreguntas){
                                    mostrarPregunta(preguntaActual)
                                }else{
                                    finalizarReto(retoId)
                                }

                            }

                        }else{

                            toast("Hubo un problema al enviar la respuesta al servidor, espera un momento")

                        }

                    }

                    // Resetting the flag keeps the next null emission, such as a value reset, from
                    // being handled as another failure.
                    preferences.error = false

                }

                errorResponse = null

            }

        })

        apiViewModel.finalizarLiveData.observe(this, Observer {

            if (it != null){

                // Keeps the reply in the shared finalizarResponse before the results screen is
                // opened.
                finalizarResponse = it

                if (preferences.tipo_reto == TIPO_RETO_PERSONAL) {
                    // clearTop, clearTask and newTask start the screen in a fresh task, removing
                    // this activity from the back stack so Back cannot return to a finished quiz.
                    startActivity(intentFor<ResultadoActivity>().clearTop().clearTask().newTask())
                }else{
                    startActivity(intentFor<ResultadoActivity>().clearTop().clearTask().newTask())
                }

                // Same reason as for the answer stream: prevents the finish reply from being
                // delivered again.
                apiViewModel.finalizarLiveData.value = null
                errorResponse = null

            }else{

                if (preferences.error){

                    errorResponse?.mensaje?.let { toast(it) }

                    if (preferences.tipo_reto == TIPO_RETO_PERSONAL){
                        startActivity(intentFor<ResultadoActivity>().clearTop().clearTask().newTask())
                    }else{

                        // A failed finish still leads to results for personal games and accepted
                        // challenges. Only other challenges check the response type.
                        if (retoAceptado){
                            startActivity(intentFor<ResultadoActivity>().clearTop().clearTask().newTask())
                        }else{
                            if (errorResponse?.tipo_mensaje == "A"){
                                startActivity(intentFor<FinalizarTriviaActivity>().clearTop().clearTask().newTask())
                            }else{
                                // Sends the finish request again after a pause. Each failed
                                // attempt comes back to this branch until the response type is
                                // "A" or a call succeeds.
                                Handler(Looper.getMainLooper()).postDelayed({ apiViewModel.fetchFinalizar(FinalizarRequest(retoId)) }, 3000)
                            }
                        }

                    }

                    preferences.error = false

                }

                errorResponse = null

            }

        })


    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both streams from this activity. Any pending finish retry still posted on the
        // main looper runs regardless.
        apiViewModel.finalizarLiveData.removeObservers(this)
        apiViewModel.responderPreguntaLiveData.removeObservers(this)
    }

    /**
     * numeroPregunta must lie within the chosen set's size. When neither branch matches, the list
     * stays empty and the RecyclerView is left as it was.
     */
    fun mostrarPregunta(numeroPregunta: Int){

        triviaList!!.clear()

        var mostrar = false

        if (triviaResponse != null && !retoAceptado){
            mostrar = true

            // Each question in this set carries its own reto_id, and the last one shown becomes
            // the id sent on finish.
            val preguntas = triviaResponse!!.mensaje[numeroPregunta]

            retoId = preguntas.reto_id

            textViewPregunta.text = preguntas.pregunta
            // Index 2 of 10 questions displays "3/10".
            textViewNumeroPregunta.text = ((numeroPregunta + 1).toString() + "/" + triviaResponse!!.mensaje.size)
            triviaList!!.add(Trivia("A", preguntas.opciona, preguntas.id))
            triviaList!!.add(Trivia("B", preguntas.opcionb, preguntas.id))
            triviaList!!.add(Trivia("C", preguntas.opcionc, preguntas.id))
            triviaList!!.add(Trivia("D", preguntas.opciond, preguntas.id))

        }else if(preguntasResponse != null && retoAceptado){
            mostrar = true

            val preguntas = preguntasResponse!!.mensaje[numeroPregunta]

            // In an accepted challenge the id comes from the response-level numero_reto, which
            // must be non-null here.
            retoId = preguntasResponse!!.numero_reto!!

            textViewPregunta.text = preguntas.pregunta
            textViewNumeroPregunta.text = ((numeroPregunta + 1).toString() + "/" + preguntasResponse!!.mensaje.size)
            triviaList!!.add(Trivia("A", preguntas.opciona!!, preguntas.id))
            triviaList!!.add(Trivia("B", preguntas.opcionb!!, preguntas.id))
            triviaList!!.add(Trivia("C", preguntas.opcionc!!, preguntas.id))
            triviaList!!.add(Trivia("D", preguntas.opciond!!, preguntas.id))

        }

        if (mostrar){

            // Each call builds a new layout manager and adapter around the refilled list rather
            // than updating the existing ones.
            lista = findViewById(R.id.recyclerViewTrivia)

            layoutManager = LinearLayoutManager(this)

            adapter = TriviaAdapter(this, triviaList!!)

            adapter!!.setOnCLickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {

                    spinner.visibility = View.VISIBLE
                    // The tapped row's adapter position selects the triviaList entry whose id and
                    // respuesta are sent as the answer.
                    val idPregunta = triviaList!![recyclerViewTrivia.getChildAdapterPosition(view!!)].id
                    val respuesta = triviaList!![recyclerViewTrivia.getChildAdapterPosition(view)].respuesta

                    apiViewModel = ViewModelProviders.of(this@TriviaActivity).get(ApiViewModel::class.java)

                    apiViewModel.fetchResponderPregunta(ResponderRequest(idPregunta, respuesta))

                }

            })

            lista?.layoutManager = layoutManager

            lista?.adapter = adapter

        }

    }

    /**
     * Accepts the challenge id explicitly. Callers pass retoId, which the last mostrarPregunta
     * call set.
     */
    fun finalizarReto(reto: Int) {

        // Sent once the answer's observer has cleared the error flag, so a fast reply's error is
        // not lost.
        Handler(Looper.getMainLooper()).post { apiViewModel.fetchFinalizar(FinalizarRequest(reto)) }

    }
}
