/*
 * Shows the opponents the server returns for a given bet, lets the player filter them by name and
 * pick one, then asks the server for a trivia challenge and opens the trivia screen. onCreate
 * reads the categories and bet from the intent and requests the users through ApiViewModel. Each
 * time usuariosLiveData delivers, it rebuilds the adapter; pull-to-refresh and the search box
 * rebuild it the same way. Every adapter's click listener writes the tapped opponent's id into
 * usuarioSeleccionado, and the next button proceeds only once that id is above -1. generarReto and
 * mostrarMenu each pair a fetch call with an observer on the matching LiveData, where a non-null
 * value is success and a null one with preferences.error set is failure.
 */
package mx.Welvator.EverestApp.activities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import kotlinx.android.synthetic.main.activity_adversario.*
import kotlinx.android.synthetic.main.layout_popup_reto_pendiente.view.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.AdversarioAdapter
import mx.Welvator.EverestApp.adapters.usuarioSeleccionado
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.Contrincante
import mx.Welvator.EverestApp.models.FinalizarRequest
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.models.TriviaRequest
import mx.Welvator.EverestApp.models.TriviaResponse
import mx.Welvator.EverestApp.models.UsuariosRequest
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.sdk27.coroutines.onClick

class AdversarioActivity : AppCompatActivity() {

    var adapter: AdversarioAdapter? = null
    var lista: RecyclerView? = null
    /**
     * Scratch buffer for the search filter, cleared and refilled on every keystroke before being
     * copied into adversarioList.
     */
    var adversarioArrayList: ArrayList<Contrincante>? = null
    var layoutManager: LinearLayoutManager? = null
    lateinit var apiViewModel: ApiViewModel
    /**
     * The list currently shown, which may be filtered; click listeners index into it, so it must
     * match the adapter that is attached.
     */
    var adversarioList: List<Contrincante>? = null
    /**
     * Full unfiltered server list, kept so every search starts from all opponents rather than from
     * the previous filter result.
     */
    var adversarioResponseList: List<Contrincante>? = null
    var categoriasSeleccionadas: ArrayList<Int>? = null
    var triviaResponseString: String? = null
    /**
     * Stays -1 when the caller passes no "apuesta" extra; the same value goes to both the users
     * request and the trivia request.
     */
    var apuesta: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adversario)

        Glide.with(this)
            .load(R.drawable.logo_devlyn)
            .into(imageViewLogoLinealAdversario)

        buttonBackAdversario.onClick {
            onBackPressed()
        }

        // -1 means no opponent chosen, so a selection left from an earlier screen cannot carry
        // into this one.
        usuarioSeleccionado = -1
        adversarioArrayList= arrayListOf()

        // generarReto reads this list with !!, so the caller must supply the "categorias" extra.
        categoriasSeleccionadas = intent.getIntegerArrayListExtra("categorias")
        apuesta = intent.getIntExtra("apuesta", -1)

        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        val usuariosRequest = UsuariosRequest(apuesta)
        apiViewModel.fetchUsuarios(usuariosRequest)
        apiViewModel.usuariosLiveData.observe(this, androidx.lifecycle.Observer {
            // A non-null value carries the user list in mensaje; the list shown and the full list
            // both start as that same list.
            if(it!= null){
                adversarioList = it.mensaje
                adversarioResponseList = it.mensaje
                lista = recyclerViewAdversario
                layoutManager = LinearLayoutManager(this)

                adapter = AdversarioAdapter(this, adversarioList!!)
                adapter!!.setOnCLickListener(View.OnClickListener
                {
                    // getChildAdapterPosition maps the tapped row view to its index in
                    // adversarioList, and the id stored is that opponent's, not the row index.
                    usuarioSeleccionado = adversarioList!![recyclerViewAdversario.getChildAdapterPosition(it)].id
                    // Rebinds every row so the adapter can reflect the new usuarioSeleccionado.
                    adapter!!.notifyDataSetChanged()
                })

                if (lista != null) {
                    lista?.layoutManager = layoutManager!!
                }
                if (lista != null) {
                    lista?.adapter = adapter
                }

            }else if(preferences.error){
                Toast.makeText(this, "Error al intentar obtener las campañas del servidor", Toast.LENGTH_SHORT).show()
                preferences.error = false
            }
        })

        swipeAdversario.setOnRefreshListener {

            // A refresh clears the choice, since the chosen id may not be in the new list.
            usuarioSeleccionado = -1
            apiViewModel.fetchUsuarios(UsuariosRequest(apuesta))
            // The earlier observers and the list already shown are dropped, so only this
            // request's reply, or its error, rebuilds the list and stops the spinner.
            apiViewModel.usuariosLiveData.removeObservers(this)
            apiViewModel.usuariosLiveData.value = null
            apiViewModel.usuariosLiveData.observe(this, androidx.lifecycle.Observer {
                if(it!= null){
                    adversarioList = it.mensaje
                    adversarioResponseList = it.mensaje
                    lista = recyclerViewAdversario
                    layoutManager = LinearLayoutManager(this)

                    adapter = AdversarioAdapter(this, adversarioList!!)
                    adapter!!.setOnCLickListener(View.OnClickListener
                    {
                        usuarioSeleccionado = adversarioList!![recyclerViewAdversario.getChildAdapterPosition(it)].id
                        adapter!!.notifyDataSetChanged()
                    })

                    if (lista != null) {
                        lista?.layoutManager = layoutManager!!
                    }
                    if (lista != null) {
                        lista?.adapter = adapter
                    }

                    // The spinner stops on success here or on failure below, so the refresh
                    // gesture always ends once a reply arrives.
                    swipeAdversario.isRefreshing = false

                }else if(preferences.error){
                    preferences.error = false

                    // A server-supplied message takes priority over the generic text; clearing
                    // errorResponse afterwards stops it from showing on a later failure.
                    if(errorResponse?.mensaje != null){
                        Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this, "Error al intentar obtener los usuarios del servidor", Toast.LENGTH_SHORT).show()
                    }
                    swipeAdversario.isRefreshing = false
                    errorResponse = null
                }
            })

        }

        searchCategoria2.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Stays null until the first user reply arrives, so typing earlier does nothing;
                // this check also guarantees layoutManager is set before the !! further down.
                if(adversarioResponseList != null){
                    adversarioArrayList?.clear()

                    adversarioResponseList!!.forEach {
                        contrincante ->

                        val nombreContrincante: String = contrincante.nombre.toLowerCase()
                        val txtSearch: String = s.toString().toLowerCase()

                        if(nombreContrincante.contains(txtSearch)){
                            adversarioArrayList!!.add(contrincante)
                        }
                    }

                    // A copy is taken because adversarioArrayList is cleared again on the next
                    // keystroke.
                    adversarioList = adversarioArrayList!!.toList()

                    adapter = AdversarioAdapter(applicationContext, adversarioList!!)
                    adapter!!.setOnCLickListener(View.OnClickListener
                    {
                        // The index comes from the filtered list, so a tap on the first row of a
                        // filtered view selects that row's opponent, not the first one from the
                        // server.
                        usuarioSeleccionado = adversarioList!![recyclerViewAdversario.getChildAdapterPosition(it)].id
                        adapter!!.notifyDataSetChanged()
                    })

                    if (lista != null) {
                        lista?.layoutManager = layoutManager!!
                    }
                    if (lista != null) {
                        lista?.adapter = adapter
                    }

                }
            }

        })

        buttonSiguienteAdversario.onClick {
            if(usuarioSeleccionado > -1){
                // jugando is set before the request starts and is not reset here if the request
                // fails.
                jugando = true
                generarReto()
            }else{
                Toast.makeText(this@AdversarioActivity, "Selecciona un usuario antes de continuar", Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun generarReto(){
        // ViewModelProviders returns the same ApiViewModel already scoped to this activity, so
        // this reuses the instance created in onCreate.
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        var strCategorias = ""

        // Joins the category ids with commas and no trailing comma: [3, 7, 12] becomes "3,7,12".
        categoriasSeleccionadas!!.forEach {
            if(strCategorias.length > 0){
                strCategorias += "," + it.toString()
            }else{
                strCategorias += it.toString()
            }
        }

        // Combines the stored challenge type and campaign with the joined categories, the bet and
        // the chosen opponent's id.
        val triviaRequest = TriviaRequest(preferences.tipo_reto, preferences.campania, strCategorias, apuesta, usuarioSeleccionado)
        apiViewModel.fetchTrivia(triviaRequest)
        // A failed tap's observer is dropped, so a later success starts the trivia once.
        apiViewModel.triviaLiveData.removeObservers(this)
        apiViewModel.triviaLiveData.observe(this, androidx.lifecycle.Observer {

            if(it != null){
                val moshi = Moshi.Builder().build()
                val jsonAdapter : JsonAdapter<TriviaResponse> = moshi.adapter(TriviaResponse::class.java)

                // Keeps the response serialized as JSON alongside the object stored in
                // triviaResponse.
                triviaResponseString = jsonAdapter.toJson(it)

                triviaResponse = it

                // clearTask with newTask starts TriviaActivity in a fresh task with nothing
                // beneath it, so Back from the trivia does not return to this screen.
                startActivity(intentFor<TriviaActivity>().clearTop().clearTask().newTask())
            }else if(preferences.error) {
                if(errorResponse?.mensaje != null){
                    Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT).show()
                }else {
                    Toast.makeText(this, "Ha ocurrido un error, por favor intentalo de nuevo en un momento", Toast.LENGTH_SHORT).show()
                }

                errorResponse = null
                preferences.error = false
            }
        })
    }

    // Popup offering to continue or finish the pending challenge
    fun mostrarMenu(){
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.layout_popup_reto_pendiente, null)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The popup spans the whole display, so outsidePopupBatalla covers the area around the
        // dialog and tapping it dismisses the popup.
        val popupWindow = PopupWindow(popupView, displayMetrics.widthPixels, displayMetrics.heightPixels)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // Being focusable lets the popup take Back presses and touches ahead of the activity
        // behind it.
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        popupView.outsidePopupBatalla.onClick {
            popupWindow.dismiss()
        }

        popupView.textViewContinuar.setOnClickListener {

            // errorResponse must already hold the pending challenge's reto when this is tapped;
            // the !! calls throw otherwise.
            apiViewModel.fetchPreguntas(PreguntasRequest(errorResponse!!.reto!!))
            apiViewModel.preguntasLiveData.observe(this, androidx.lifecycle.Observer{
                if(it!= null){
                    // The questions are stored before TriviaActivity starts, so the pending
                    // challenge resumes with them.
                    preguntasResponse = it
                    errorResponse = null

                    startActivity(intentFor<TriviaActivity>().clearTop().clearTask().newTask())

                }else{
                    if(preferences.error){

                        if(errorResponse?.mensaje != null){
                            Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(this, "Error intentar continuar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                        }

                        preferences.error = false
                    }
                    // Cleared on every null value, whether or not an error was flagged.
                    errorResponse = null
                }
            })

            popupWindow.dismiss()
        }

        popupView.textViewFinalizar.setOnClickListener{

            // Unlike the continue path, reto is passed through without a null check.
            apiViewModel.fetchFinalizar(FinalizarRequest(errorResponse!!.reto))
            apiViewModel.finalizarLiveData.observe(this, androidx.lifecycle.Observer{
                if(it!=null){
                    // A non-null reply only confirms the end with a toast; the popup is already
                    // dismissed and this screen stays open.
                    Toast.makeText(this, "El reto se ha finalizado correctamente.", Toast.LENGTH_SHORT).show()
                    errorResponse = null
                }else{
                    if(preferences.error){
                        if(errorResponse?.mensaje != null){
                            Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT).show()
                        }else {
                            Toast.makeText(this, "Error al finalizar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT).show()
                        }
                        preferences.error = false
                    }
                    errorResponse = null
                }
            })

            popupWindow.dismiss()
        }

        popupWindow.setOnDismissListener {

        }

        // Animates changes to viewContainer's layout while the popup appears.
        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0, 0)
    }
}
