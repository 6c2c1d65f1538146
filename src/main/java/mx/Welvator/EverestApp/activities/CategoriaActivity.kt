/*
 * Lets the player choose categories of one campaign, set a point wager and start or resume a
 * trivia challenge. The campaign list arrives as JSON in the launching intent. The categories of
 * the campaign whose id equals campaignSelected feed a CategoriaAdapter, and row clicks toggle
 * category ids in the shared categoriasSeleccionadas list. Swipe-refresh and the search box
 * rebuild the adapter from that same parsed data. The Siguiente button opens a wager popup that
 * either calls generarReto or moves to AdversarioActivity. Three LiveData observers, registered at
 * the end of onCreate, turn the view model's replies into navigation, toasts or the
 * pending-challenge popup.
 */
package mx.Welvator.EverestApp.activities

import android.content.Context
import android.content.res.ColorStateList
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.squareup.moshi.Moshi

import kotlinx.android.synthetic.main.activity_categoria.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.CategoriaAdapter
import mx.Welvator.EverestApp.adapters.campaignSelected
import mx.Welvator.EverestApp.adapters.categoriasSeleccionadas
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.CampaignsResponse
import mx.Welvator.EverestApp.models.Categoria
import mx.Welvator.EverestApp.models.FinalizarRequest
import mx.Welvator.EverestApp.models.PreguntasRequest
import mx.Welvator.EverestApp.models.TriviaRequest
import mx.Welvator.EverestApp.utils.TIPO_RETO_PERSONAL
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Activity shared state (categoriasSeleccionadas, errorResponse, triviaResponse,
 * preguntasResponse, retoAceptado, jugando) is read and written here, so the order in which
 * observers set and clear it matters to the screens it launches.
 */
class CategoriaActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setObservers runs. Obtained through ViewModelProviders, so it is
     * scoped to this activity.
     */
    private lateinit var apiViewModel: ApiViewModel

    /**
     * The list the visible adapter was built from. It is reassigned by the campaign lookup, by
     * refresh and by each search keystroke, always together with a new adapter.
     */
    var categoriaList : List<Categoria>? = null
    var categoriasArrayList : ArrayList<Categoria>? = null
    var layoutManager : LinearLayoutManager? = null
    var lista : RecyclerView? = null
    var adapter : CategoriaAdapter? = null
    var triviaResponseString : String? = null
    /**
     * Stays -1 until the popup's field parses as an Int. That value is then sent in TriviaRequest
     * or passed as the "apuesta" extra.
     */
    var apuesta : Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categoria)

        Glide.with(this).load(R.drawable.logo_devlyn).into(imageViewLogoLinealCategoria)

        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        // Empties the shared selection each time the screen is created, so ids chosen on an
        // earlier visit are not counted.
        categoriasSeleccionadas = arrayListOf()
        categoriasArrayList = arrayListOf()
        val campaignsResponseString = intent.getStringExtra("campaignsResponse")
        // The `!!` throws if Moshi returns null for the string, so the intent must carry a valid
        // CampaignsResponse JSON.
        val campaignsResponse= Moshi.Builder().build().adapter(CampaignsResponse::class.java).fromJson(campaignsResponseString)!!

        campaignsResponse.mensaje.forEach { campaign ->
            if(campaignSelected == campaign.campanias_id){
                categoriaList = campaign.categorias
            }
        }

        lista = findViewById(R.id.recyclerViewCategoria)

        layoutManager = LinearLayoutManager(this)

        // Built with the activity as context. The search path builds its adapter with the
        // application context.
        adapter = CategoriaAdapter(this, categoriaList!!)
        adapter!!.setOnCLickListener(object : View.OnClickListener {
            override fun onClick(view: View){

                // The row's adapter position indexes categoriaList, so categoriaList must always
                // be the list the current adapter was built from. A click toggles the id in the
                // selection and tints the check icon white when selected and light gray when not.
                // The tint is the view's, so it holds for an icon that is still loading.
                if(categoriasSeleccionadas!!.contains(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)){
                    categoriasSeleccionadas!!.remove(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                    val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                    ImageViewCompat.setImageTintList(
                        imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                            applicationContext,
                            R.color.colorGrayLight
                        ))
                    )
                }else {
                    categoriasSeleccionadas!!.add(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                    val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                    ImageViewCompat.setImageTintList(
                        imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                            applicationContext,
                            R.color.colorWhite
                        ))
                    )
                }
            }
        })

        // The layout manager is attached before the adapter so the RecyclerView can lay out rows
        // as soon as it has data.
        lista?.layoutManager = layoutManager
        lista?.adapter = adapter

        // Refresh makes no network call. It repeats the campaign lookup on the response parsed in
        // onCreate and rebuilds the adapter, so the list returns to all categories of
        // campaignSelected. Any text in the search field stays as typed.
        swipeCategorias.setOnRefreshListener {
            campaignsResponse.mensaje.forEach { campaign ->
                if(campaignSelected == campaign.campanias_id){
                    categoriaList = campaign.categorias
                }
            }

            // The selection is emptied at the same time the rows are rebuilt, so the new list
            // starts with nothing chosen.
            categoriasSeleccionadas!!.clear()

            lista = findViewById(R.id.recyclerViewCategoria)

            layoutManager = LinearLayoutManager(this)

            adapter = CategoriaAdapter(this, categoriaList!!)
            adapter!!.setOnCLickListener(object : View.OnClickListener {
                override fun onClick(view: View){

                    if(categoriasSeleccionadas!!.contains(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)){
                        categoriasSeleccionadas!!.remove(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                        val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                        ImageViewCompat.setImageTintList(
                            imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                                applicationContext,
                                R.color.colorGrayLight
                            ))
                        )
                    }else {
                        categoriasSeleccionadas!!.add(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                        val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                        ImageViewCompat.setImageTintList(
                            imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                                applicationContext,
                                R.color.colorWhite
                            ))
                        )
                    }
                }
            })

            lista?.layoutManager = layoutManager
            lista?.adapter = adapter
            // Stops the refresh spinner once the new adapter is in place.
            swipeCategorias.isRefreshing = false
        }

        // Only onTextChanged does work, so the filter runs once per edit with the field's full
        // current text.
        searchCategoria.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // With no campaigns in the response, the current list and adapter are left
                // untouched.
                if(campaignsResponse.mensaje.isNotEmpty()) {
                    if(categoriasArrayList != null)
                        categoriasArrayList!!.clear()

                    campaignsResponse.mensaje.forEach { campaign ->
                        if(campaign.campanias_id == preferences.campania ) {
                            campaign.categorias.forEach { categoria ->
                                if (categoria.nombre.toLowerCase().contains(s.toString().toLowerCase())) {
                                    categoriasArrayList!!.add(categoria)
                                }
                            }
                        }
                    }

                    categoriaList = categoriasArrayList!!.toList()
                    // The selection is not cleared here, so ids picked before filtering stay
                    // selected even when their rows are hidden.
                    adapter = CategoriaAdapter(this@CategoriaActivity.applicationContext, categoriaList!!)
                    adapter!!.setOnCLickListener(object : View.OnClickListener {
                        override fun onClick(view: View){

                            if(categoriasSeleccionadas!!.contains(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)){
                                categoriasSeleccionadas!!.remove(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                                val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                                ImageViewCompat.setImageTintList(
                                    imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                                        applicationContext,
                                        R.color.colorGrayLight
                                    ))
                                )
                            }else {
                                categoriasSeleccionadas!!.add(categoriaList!![recyclerViewCategoria.getChildAdapterPosition(view)].id)

                                val imageChecked = view.findViewById<ImageView>(R.id.imageViewChecked)
                                ImageViewCompat.setImageTintList(
                                    imageChecked, ColorStateList.valueOf(ContextCompat.getColor(
                                        applicationContext,
                                        R.color.colorWhite
                                    ))
                                )
                            }
                        }
                    })

                    // The layout manager created in onCreate or by the last refresh is reused.
                    lista?.layoutManager = layoutManager
                    lista?.adapter = adapter
                }
            }
        })

        buttonBackCategoria.onClick {
            onBackPressed()
        }

        // At least one category id must be selected before the wager popup appears. Otherwise a
        // toast asks for one.
        buttonSiguienteCategoria.onClick {
            if(!categoriasSeleccionadas!!.isEmpty()) {
                val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView = inflater.inflate(R.layout.layout_popup_batalla, null)

                // The popup is sized to the full display in pixels. Its outsidePopupBatalla layout
                // therefore covers the screen, and tapping it dismisses the popup.
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                val height = displayMetrics.heightPixels
                val width = displayMetrics.widthPixels

                val popupWindow = PopupWindow(popupView, width, height)

                // A transparent background drawable, together with outside-touchable and
                // focusable, lets the popup take keyboard input for the points field and close on
                // outside touches.
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popupWindow.isOutsideTouchable = true
                popupWindow.isFocusable = true
                popupWindow.animationStyle = R.style.popup_animation

                // The player's profile photo comes from the URL or path stored in preferences.
                Glide.with(applicationContext).load(preferences.foto_perfil).into(popupView.findViewById<ImageView>(R.id.imageViewJugador))

                val textViewPuntos = popupView.findViewById<TextView>(R.id.textViewPuntos)
                // Shows the stored points balance next to the field where the wager is entered.
                textViewPuntos.text = "Puntos Disponibles: " + preferences.puntos_acumulados

                popupView.findViewById<ConstraintLayout>(R.id.outsidePopupBatalla).onClick {
                    popupWindow.dismiss()
                }

                popupView.findViewById<ImageView>(R.id.buttonBackBatalla).onClick {
                    popupWindow.dismiss()
                }

                popupView.findViewById<Button>(R.id.buttonComenzar).onClick {
                    // The wager is read from the popup's text field when Comenzar is tapped. For
                    // a personal game the challenge is requested here. Any other type passes the
                    // categories and the wager to AdversarioActivity. A field without a whole
                    // number asks for the points and leaves the popup open.
                    apuesta = popupView.findViewById<EditText>(R.id.editTextPuntos).text.toString().toIntOrNull()
                        ?: return@onClick Toast.makeText(this@CategoriaActivity, "Ingresa los puntos a apostar", Toast.LENGTH_SHORT).show()
                    // Only personal challenges are requested from this screen. The request's reply
                    // is handled later by the triviaLiveData observer.
                    if (preferences.tipo_reto == TIPO_RETO_PERSONAL) {
                        generarReto()
                    } else {
                        // The selected ids and the parsed wager travel as intent extras under
                        // "categorias" and "apuesta".
                        startActivity<AdversarioActivity>(
                            "categorias" to categoriasSeleccionadas!!,
                            "apuesta" to apuesta
                        )
                    }
                    // Reached on both paths once a wager parsed. The early return above skips it,
                    // so the popup stays open.
                    popupWindow.dismiss()
                }

                popupView.findViewById<Button>(R.id.buttonCancelar).onClick {
                    popupWindow.dismiss()
                }

                popupWindow.setOnDismissListener {
                }

                // Animates the container's layout change while the popup is shown centred over it
                // with no offset.
                TransitionManager.beginDelayedTransition(viewContainerCategorias);
                popupWindow.showAtLocation(
                    viewContainerCategorias, // Location to display popup window
                    Gravity.CENTER, // Exact position of layout to display popup
                    0, // X offset
                    0 // Y offset
                )
            }else{
                val toast = Toast.makeText(this@CategoriaActivity, "Selecciona al menos una categoría antes de continuar.", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        setObservers()
    }

    /**
     * Each observer reads a non-null value as success. A null value counts as failure only when
     * preferences.error is set, and the details then come from the shared errorResponse. After
     * handling, each sets its LiveData back to null so a later re-subscription does not replay the
     * old result.
     */
    fun setObservers(){
        apiViewModel.triviaLiveData.observe(this, Observer { response ->
            if(response != null) {
                // triviaResponse is stored before TriviaActivity starts, because that activity
                // reads it at launch.
                triviaResponse = response
                // clearTop, clearTask and newTask start TriviaActivity as the root of a fresh
                // task. This activity and those beneath it leave the back stack.
                startActivity(intentFor<TriviaActivity>().clearTop().clearTask().newTask())
                apiViewModel.triviaLiveData.value = null
            } else {
                // With preferences.error false, a null value is only the reset from a previous
                // pass and is ignored.
                if(preferences.error){
                    if(errorResponse != null){
                        if(errorResponse!!.reto != null){
                            // A pending challenge keeps errorResponse for the popup's actions
                            if(errorResponse!!.reto!! > 0){
                                mostrarMenu()
                            }
                        }else{
                            // The server's message is shown when present. Otherwise a generic
                            // retry text appears. errorResponse is then cleared because no
                            // challenge is pending.
                            val mensaje = errorResponse?.mensaje
                            if(mensaje != null) {
                                val toast = Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT)
                                toast.show()
                            }else{
                                val toast = Toast.makeText(this, "Ha ocurrido un error, por favor intentalo de nuevo en un momento", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            errorResponse = null
                        }
                    }else{
                        // errorResponse is null in this branch, so mensaje is always null and the
                        // generic text is shown.
                        val mensaje = errorResponse?.mensaje
                        if(mensaje != null) {
                            val toast = Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT)
                            toast.show()
                        }else{
                            val toast = Toast.makeText(this, "Ha ocurrido un error, por favor intentalo de nuevo en un momento", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        errorResponse = null
                    }

                    // Reset before clearing the flag, so the re-delivered null finds
                    // preferences.error already false by the time it is processed.
                    apiViewModel.triviaLiveData.value = null
                    preferences.error = false
                }
            }
        })

        // Replies to the Finalizar action in the pending-challenge popup.
        apiViewModel.finalizarLiveData.observe(this, Observer { response ->
            if(response != null) {
                val toast = Toast.makeText(this, "El reto se ha finalizado correctamente.", Toast.LENGTH_SHORT)
                toast.show()
                // Ending the challenge makes the pending reto held in errorResponse stale, so it
                // is dropped.
                errorResponse = null
                apiViewModel.finalizarLiveData.value = null
            } else {
                if(preferences.error){
                    val mensaje = errorResponse?.mensaje
                    if(mensaje != null) {
                        val toast = Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT)
                        toast.show()
                    }else{
                        val toast = Toast.makeText(this, "Error al finalizar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT)
                        toast.show()
                    }

                    preferences.error = false
                    apiViewModel.finalizarLiveData.value = null
                }
                // Cleared on every null delivery, including the reset null, so any stored error
                // does not outlive this observer's reply.
                errorResponse = null
            }
        })

        // Replies to the Continuar action in the pending-challenge popup. It loads the remaining
        // questions of that challenge.
        apiViewModel.preguntasLiveData.observe(this, Observer { response ->
            if(response != null) {
                preguntasResponse = response
                // TriviaActivity reads preguntasResponse only for a challenge taken up again.
                retoAceptado = true
                errorResponse = null
                apiViewModel.preguntasLiveData.value = null
                // The LiveData is reset before navigating so that the cleared task does not keep a
                // pending value.
                startActivity(intentFor<TriviaActivity>().clearTop().clearTask().newTask())
            } else {
                if(preferences.error){
                    val mensaje = errorResponse?.mensaje
                    if(mensaje != null) {
                        val toast = Toast.makeText(this, errorResponse!!.mensaje!!, Toast.LENGTH_SHORT)
                        toast.show()
                    }else{
                        val toast = Toast.makeText(this, "Error intentar continuar el reto, por favor intentalo de nuevo en unos minutos.", Toast.LENGTH_SHORT)
                        toast.show()
                    }

                    preferences.error = false
                    apiViewModel.preguntasLiveData.value = null
                }
                errorResponse = null
            }
        })
    }

    /**
     * Marks the player as in a game, builds the category string and asks the view model for a new
     * trivia.
     */
    fun generarReto(){
        jugando = true
        //Se genera el reto
        var categorias : String = ""
        // This joins the selected ids with commas and no spaces. For example, [3, 7, 12] becomes
        // "3,7,12", and a single id [5] becomes "5".
        categoriasSeleccionadas!!.forEachIndexed { index, categoria ->
            if(categorias.isNotEmpty()){
                categorias += "," + categoria
            }else{
                categorias += categoria
            }

        }
        // Sends the stored challenge type and campaign, the joined ids, the wager from the popup
        // and null as the last field.
        apiViewModel.fetchTrivia(TriviaRequest(preferences.tipo_reto, preferences.campania, categorias, apuesta, null))
    }

    /**
     * Shows the pending-challenge popup, which is opened only from the trivia error path when
     * errorResponse.reto is positive. Both actions read errorResponse!!.reto when tapped. The
     * pending challenge therefore stays in errorResponse until one of them is chosen, and their
     * replies arrive at the preguntas and finalizar observers.
     */
    fun mostrarMenu(){
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup_reto_pendiente, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val popupWindow = PopupWindow(popupView, width, height)

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        // This layout reuses the id outsidePopupBatalla for its full-screen backdrop, so a tap
        // outside the card closes the popup without choosing.
        popupView.findViewById<ConstraintLayout>(R.id.outsidePopupBatalla).onClick {
            popupWindow.dismiss()
        }

        popupView.findViewById<TextView>(R.id.textViewContinuar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Continuing requires a non-null reto. The `!!` throws if errorResponse was
                // cleared before the tap.
                apiViewModel.fetchPreguntas(PreguntasRequest(errorResponse!!.reto!!))
                popupWindow.dismiss()
            }
        })

        popupView.findViewById<TextView>(R.id.textViewFinalizar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Finalizar passes reto as it is, nullable, to FinalizarRequest.
                apiViewModel.fetchFinalizar(FinalizarRequest(errorResponse!!.reto))
                popupWindow.dismiss()
            }
        })

        popupWindow.setOnDismissListener {
        }

        TransitionManager.beginDelayedTransition(viewContainerCategorias);
        popupWindow.showAtLocation(
            viewContainerCategorias, // Location to display popup window
            Gravity.CENTER, // Exact position of layout to display popup
            0, // X offset
            0 // Y offset
        )
    }

    /**
     * Detaches this activity's observers from the three LiveData after it is destroyed, so later
     * values are not delivered to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        apiViewModel.triviaLiveData.removeObservers(this)
        apiViewModel.finalizarLiveData.removeObservers(this)
        apiViewModel.preguntasLiveData.removeObservers(this)
    }
}
