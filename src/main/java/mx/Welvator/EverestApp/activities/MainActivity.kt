/*
 * Shows the main screen after login: the user's points, name, level, photo and a ranking list, all
 * taken from the shared loginResponse and the preferences store. onCreate first fills the screen
 * from the loginResponse already held, then asks ApiViewModel for fresh login info and registers
 * observers. The info-login observer copies each reply into preferences and refills the same
 * views. The play button reads the challenge fields in preferences to choose one of several
 * full-screen popups. Those popups either open other activities or send a finish-challenge
 * request, whose reply the second observer handles.
 */
package mx.Welvator.EverestApp.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.layout_popup_jugar.view.*
import kotlinx.android.synthetic.main.layout_popup_main_menu.view.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.PrimerosLugaresAdapter
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.FinalizarRequest
import mx.Welvator.EverestApp.models.FinalizarResponse
import mx.Welvator.EverestApp.models.LoginResponse
import mx.Welvator.EverestApp.models.Lugar
import mx.Welvator.EverestApp.utils.TIPO_RETO_MANO_A_MANO
import mx.Welvator.EverestApp.utils.TIPO_RETO_MUERTE_SUBITA
import mx.Welvator.EverestApp.utils.TIPO_RETO_PERSONAL
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Last login reply, shared at file level. onCreate and the popups dereference it with !!, so it
 * must already hold a value when MainActivity is created. The info-login observer replaces it on
 * each successful fetch.
 */
var loginResponse: LoginResponse? = null
var mensaje_notificacion = ""
/**
 * Each time MainActivity is created, onCreate resets both this flag and retoAceptado to false.
 */
var jugando = false
var retoAceptado = false
var reto_firebase: String? = null

/**
 * Every popup here is built the same way: inflate a layout, size a PopupWindow to the full
 * display, make it focusable and outside-touchable, then show it centered over viewContainer after
 * starting a delayed transition.
 */
class MainActivity : AppCompatActivity() {

    //*******VIEWMODEL*******
    lateinit var apiViewModel: ApiViewModel

    //*******ADAPTERS*******
    var primerosLugaresList: List<Lugar>? = null
    /**
     * lista, layoutManager and adapter are rebuilt in onCreate and again on every successful
     * info-login reply. Each refresh therefore binds a new PrimerosLugaresAdapter rather than
     * updating the old one.
     */
    var lista: RecyclerView? = null
    var layoutManager: LinearLayoutManager?= null
    var adapter:  PrimerosLugaresAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Glide.with(this).load(R.drawable.logo_devlyn).into(imageViewLogoLineal)

        retoAceptado = false
        jugando = false

        // The sound plays every time the activity is created, before any fresh data arrives.
        var acceso = MediaPlayer.create(this@MainActivity, R.raw.pateaste)
        acceso.start()

        //*******INICIALIZAR VIEWMODEL********
        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)
        // The fetch starts before setObservers runs. LiveData hands its current value to an
        // observer once that observer becomes active, so a reply that lands first is still
        // delivered.
        apiViewModel.fetchInfoLogin()

        //*******INICIALIZAR SWIP********
        swipeMain.setOnRefreshListener { apiViewModel.fetchInfoLogin() }

        //*******ACTUALIZAR VISTA********
        textViewPuntos.text = "${preferences.puntos_acumulados}pts."
        // These reads use the loginResponse held before this screen opened, not the reply just
        // requested. The observer overwrites the views when that reply comes.
        textViewNombreTrivia.text = loginResponse!!.usuario.nombre
        textViewNivel.text = loginResponse!!.usuario.nivel
        Glide.with(this).load(loginResponse!!.usuario.foto).into(imageViewPerfil)

        //*******FORMAR LISTA*******
        primerosLugaresList = loginResponse!!.lugares
        lista = findViewById(R.id.recyclerViewPrimerosLugares)
        layoutManager = LinearLayoutManager(this)

        //*******LLAMAR A ADAPTER*******
        adapter =  PrimerosLugaresAdapter(this, primerosLugaresList!!)

        //*******LLENAR REYCCLERVIEW CON MANAGER Y ADAPTER*******
        lista?.layoutManager = layoutManager
        lista?.adapter = adapter

        //******* CLICK LISTENERS *******
        buttonMenu.onClick { popupMenu() }

        // Challenge state picks the popup when existe_reto is "S". Status "P" with role "R" shows
        // the waiting popup, and "P" with "C" offers accept or reject. Status "A" with either role
        // offers to continue. Any other pairing, or an existe_reto other than "S", falls through
        // to the normal game menu. Example: existe_reto "S", estatus_reto "A", tipo_jugador_reto
        // "C" opens popupContinuarReto.
        buttonJugar.onClick {
            if(preferences.existe_reto == "S"){

                if(preferences.estatus_reto == "P" && preferences.tipo_jugador_reto == "R"){

                    popupEsperarReto()

                } else if(preferences.estatus_reto == "P" && preferences.tipo_jugador_reto == "C"){

                    popupAceptarReto()

                } else if(preferences.estatus_reto == "A" && preferences.tipo_jugador_reto == "R"){

                    popupContinuarReto()

                } else if(preferences.estatus_reto == "A" && preferences.tipo_jugador_reto == "C"){

                    popupContinuarReto()

                } else {
                    popupJugar()
                }

            } else {
                popupJugar()
            }
        }

        //********LLAMADAS A LOS OBSERVERS*******
        setObservers()
    }

    /**
     * Only delegates to the superclass, so nothing is refetched on resume.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View?
    {
        return super.onCreateView(name, context, attrs)
    }


    /**********************************************************************************************/
    /************************************* BEGIN POPUP METHODS ************************************/
    /**********************************************************************************************/

    /*******VENTANA MENU PRINCIPAL*******/
    fun popupMenu() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.layout_popup_main_menu, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // The window is sized in pixels to the whole display, so the layout itself draws
        // everything around the visible card. isFocusable lets the popup receive key events such
        // as back.
        val popupWindow = PopupWindow(v, width, height)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        // Because the window fills the screen, taps around the card land on outsidePopupMainMenu
        // inside the layout rather than outside the window. That view and the back button both
        // just dismiss.
        v.findViewById<View>(R.id.outsidePopupMainMenu).onClick { popupWindow.dismiss() }
        v.findViewById<View>(R.id.buttonBackMainMenu).onClick { popupWindow.dismiss() }

        // Each menu entry starts its activity first and then dismisses the popup, leaving
        // MainActivity underneath in the back stack.
        v.buttonPerfil.onClick {
            startActivity<PerfilActivity>()
            popupWindow.dismiss()
        }

        v.buttonRetosPendientes.onClick {
            startActivity<RetosPendientesActivity>()
            popupWindow.dismiss()
        }

        v.buttonHistorial.onClick {
            startActivity<HistorialActivity>()
            popupWindow.dismiss()
        }

        v.buttonInfo.onClick {
            startActivity<InfoActivity>()
            popupWindow.dismiss()
        }

        v.buttonSalir.onClick {
            // CLEAR_TASK together with NEW_TASK empties the current task before LoginActivity
            // starts. Pressing back from login therefore cannot return to this screen or to any
            // other activity of the old task.
            val intent = intentFor<LoginActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            popupWindow.dismiss()
        }

        // Empty listener, so closing the popup has no side effect.
        popupWindow.setOnDismissListener { }

        // The delayed transition starts on viewContainer before the popup shows, so layout changes
        // there animate. The window itself animates with popup_animation.
        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0, 0)
    }


    /*******VENTANA JUGAR*******/
    fun popupJugar() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.layout_popup_jugar, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val popupWindow = PopupWindow(v, width, height)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        v.findViewById<View>(R.id.outsidePopupJugar).onClick { popupWindow.dismiss() }
        v.findViewById<View>(R.id.buttonBackJugar).onClick { popupWindow.dismiss() }

        v.buttonPersonal.onClick {
            // tipo_reto selects the game mode before CampaignActivity opens.
            preferences.tipo_reto = TIPO_RETO_PERSONAL
            startActivity<CampaignActivity>()
            popupWindow.dismiss()
        }

        v.buttonManoaMano.onClick {
            preferences.tipo_reto = TIPO_RETO_MANO_A_MANO
            startActivity<CampaignActivity>()
            popupWindow.dismiss()
        }

        // The three game buttons differ only in the tipo_reto constant they store. Each one
        // dismisses the popup after launching CampaignActivity.
        v.buttonReto.onClick {
            preferences.tipo_reto = TIPO_RETO_MUERTE_SUBITA
            startActivity<CampaignActivity>()
            popupWindow.dismiss()
        }

        popupWindow.setOnDismissListener { }

        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0 , 0)
    }


    /*******VENTANA ESPERAR RETO*******/
    fun popupEsperarReto() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the accept/reject layout that popupAceptarReto uses. Here the reject option is
        // set to GONE so it takes no space, and the accept label is set explicitly.
        val v = inflater.inflate(R.layout.layout_popup_reto_por_aceptar, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val popupWindow = PopupWindow(v, width, height)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        v.findViewById<View>(R.id.outsidePopupPendiente).onClick { popupWindow.dismiss() }
        // The texts come from the shared loginResponse rather than preferences, so they reflect
        // the last reply stored there.
        v.findViewById<TextView>(R.id.textViewMensaje).text = loginResponse!!.mensaje_reto
        v.findViewById<TextView>(R.id.textViewRetador).text = "Retador: ${loginResponse!!.nombre_retador}"
        v.findViewById<TextView>(R.id.textViewPuntos).text = "Puntos apuesta: ${loginResponse!!.apuesta}"
        v.findViewById<TextView>(R.id.textViewAceptar).text = "Aceptar"
        // Clicks go to EsperarRetoClickListener, which receives only the popup window. The accept
        // and reject listeners in popupAceptarReto also receive this activity.
        v.findViewById<TextView>(R.id.textViewAceptar).setOnClickListener(EsperarRetoClickListener(popupWindow))
        v.findViewById<TextView>(R.id.textViewRechazar).visibility = View.GONE

        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0 , 0)
    }


    /*******VENTANA ACEPTAR RETO*******/
    fun popupAceptarReto() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Called from the play button, and also by the info-login observer whenever a reply has
        // estatus_reto "P" and tipo_jugador_reto "C". Each such reply opens another instance of
        // this popup.
        val v = inflater.inflate(R.layout.layout_popup_reto_por_aceptar, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val popupWindow = PopupWindow(v, width, height)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        v.findViewById<View>(R.id.outsidePopupPendiente).onClick { popupWindow.dismiss() }
        v.findViewById<TextView>(R.id.textViewMensaje).text = loginResponse!!.mensaje_reto
        v.findViewById<TextView>(R.id.textViewRetador).text = "Retador: ${loginResponse!!.nombre_retador}"
        v.findViewById<TextView>(R.id.textViewPuntos).text = "Puntos apuesta: ${loginResponse!!.apuesta}"
        v.findViewById<TextView>(R.id.textViewAceptar).setOnClickListener(AceptarRetoClickListener(this, popupWindow))
        // Accept and reject are handled by separate listener objects, each given this activity and
        // the popup so it can act and then close it.
        v.findViewById<TextView>(R.id.textViewRechazar).setOnClickListener(RechazarRetoClickListener(this, popupWindow))

        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0 , 0)
    }


    /*******VENTANA CONTINUAR RETO********/
    fun popupContinuarReto() {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.layout_popup_reto_pendiente, null)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        val popupWindow = PopupWindow(v, width, height)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.animationStyle = R.style.popup_animation

        v.findViewById<View>(R.id.outsidePopupBatalla).onClick { popupWindow.dismiss() }
        v.findViewById<TextView>(R.id.textViewContinuar).setOnClickListener(ContinuarRetoClickListener(this, popupWindow))
        // The continue option has a listener but is made INVISIBLE, which hides it while keeping
        // its space in the layout.
        v.findViewById<TextView>(R.id.textViewContinuar).visibility = View.INVISIBLE
        v.findViewById<TextView>(R.id.textViewFinalizar).setOnClickListener {
            // Sends the finish request for the stored reto_id and closes the popup at once. The
            // outcome is reported by the finalizarLiveData observer in setObservers, not here.
            apiViewModel.fetchFinalizar(FinalizarRequest(preferences.reto_id))
            popupWindow.dismiss()
        }

        popupWindow.setOnDismissListener { }

        TransitionManager.beginDelayedTransition(viewContainer)
        popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0 , 0)
    }

    /**********************************************************************************************/
    /************************************* END POPUP METHODS **************************************/
    /**********************************************************************************************/






    /**********************************************************************************************/
    /*************************************** BEGIN OBSERVERS **************************************/
    /**********************************************************************************************/

    fun setObservers(){

        // Runs for every value posted to infoLoginLiveData, including the first fetch and each
        // swipe refresh. A non-null reply replaces the shared loginResponse and is copied into
        // preferences. The header and ranking list are then redrawn from it. A null value matters
        // only when preferences.error is set.
        apiViewModel.infoLoginLiveData.observe(this, Observer<LoginResponse> { response ->
            if(response != null){

                loginResponse = response

                preferences.foto_perfil = response.usuario.foto
                preferences.nombre = response.usuario.nombre
                // puntos_acumulados is asserted non-null. A reply without it throws here before
                // any challenge field is stored.
                preferences.puntos_acumulados = response.usuario.puntos_acumulados!!

                if(response.existe_reto == "S"){

                    // When existe_reto is "S", the challenge id, role, status and message must all
                    // be present, because each is asserted with !!.
                    preferences.reto_id = response.reto_id!!
                    preferences.tipo_jugador_reto = response.tipo_jugador_reto!!
                    preferences.estatus_reto = response.estatus_reto!!
                    preferences.mensaje_reto = response.mensaje_reto!!
                    preferences.existe_reto = response.existe_reto

                    // tipo_reto arrives as text and is converted with toInt, so a non-numeric
                    // value throws NumberFormatException. When the field is absent, the previously
                    // stored tipo_reto is kept.
                    if(response.tipo_reto != null){
                        preferences.tipo_reto = response.tipo_reto.toInt()
                    }

                    // Only the "P" with "C" pairing reacts on arrival, by opening the accept
                    // popup. The other pairings wait until the play button is tapped.
                    if(preferences.estatus_reto == "P" && preferences.tipo_jugador_reto == "R") {

                    } else if(preferences.estatus_reto == "P" && preferences.tipo_jugador_reto == "C") {

                        popupAceptarReto()

                    } else if(preferences.estatus_reto == "A" && preferences.tipo_jugador_reto == "R") {

                    } else if(preferences.estatus_reto == "A" && preferences.tipo_jugador_reto == "C") {

                    }
                    
                } else {
                    // Any existe_reto other than "S" is stored as "N", so buttonJugar goes
                    // straight to popupJugar.
                    preferences.existe_reto = "N"
                }

                textViewPuntos.text = "${preferences.puntos_acumulados}pts."
                textViewNombreTrivia.text = loginResponse!!.usuario.nombre
                textViewNivel.text = loginResponse!!.usuario.nivel
                // The photo is read from preferences, which was just set from this same reply, so
                // it matches response.usuario.foto.
                Glide.with(this).load(preferences.foto_perfil).into(imageViewPerfil)

                primerosLugaresList = loginResponse!!.lugares
                lista = findViewById(R.id.recyclerViewPrimerosLugares)
                layoutManager = LinearLayoutManager(this)
                adapter =  PrimerosLugaresAdapter(this, primerosLugaresList!!)

                lista?.layoutManager = layoutManager
                lista?.adapter = adapter

                swipeMain.isRefreshing = false

                apiViewModel.loginLiveData.value = null

            } else if(preferences.error) {
                // preferences.error works as a one-shot flag. It is checked only when the value is
                // null and is reset after the toast, so one failure shows one message.
                toast("Error al intentar acceder, verifica que el usuario y la constraseña sean correctos y tengas acceso a internet.")
                preferences.error = false
                apiViewModel.loginLiveData.value = null
            }
        })

        //LIVE DATA OBSERVER DE FINALIZAR RETO
        apiViewModel.finalizarLiveData.observe(this, Observer<FinalizarResponse>{ response ->
            if(response != null){

                toast("El reto se ha finalizado correctamente.")

                // Marking "no challenge" makes the next tap on the play button open popupJugar
                // without waiting for a new info-login fetch.
                preferences.existe_reto = "N"

                // errorResponse is shared at package level. Clearing it keeps an old server
                // message from being shown for a later failure.
                errorResponse = null

            } else {
                if(preferences.error){
                    // A server-supplied message takes priority over the generic text. Either toast
                    // appears only when preferences.error was raised, and the flag is cleared
                    // afterwards.
                    if(errorResponse?.mensaje != null){
                        toast(errorResponse!!.mensaje!!)
                    } else {
                        toast("Error al finalizar el reto, por favor intentalo de nuevo en unos minutos.")
                    }
                    preferences.error = false
                }

                // Cleared on every null value, whether or not an error was reported.
                errorResponse = null
            }
        })
    }
    /**********************************************************************************************/
    /**************************************** END OBSERVERS ***************************************/
    /**********************************************************************************************/
}
