/*
 * Lists pending challenges, each row showing the opponent's name and photo, the bet, the challenge
 * type, and reject and accept buttons. The adapter is itself the click listener for every row and
 * both of its buttons. Its onClick first stores the clicked row's adapterPosition in position,
 * then passes the view on to the listener given through setOnCLickListener. The outer code can
 * therefore read position and check the view's id to tell accept, reject or row apart. This only
 * works because onCreateViewHolder puts the row's holder in the tag of the row and of each button.
 * items must not be null, since counting and binding use !!.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.retoPendiente

class RetosPendientesAdapter(val context: Context, list: ArrayList<retoPendiente>) : RecyclerView.Adapter<RetosPendientesAdapter.RetosPendientesViewHolder>(), View.OnClickListener {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    var items: ArrayList<retoPendiente>? = list

    /**
     * Position of the last clicked row, set before the outer listener runs; it stays 0 until the
     * first click.
     */
    var position : Int = 0

    var viewHolder : RetosPendientesViewHolder? = null

    var listener: View.OnClickListener? = null

    private var apiViewModel: ApiViewModel? = null

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun setOnCLickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onClick(view: View?) {
        // With no listener set, clicks are dropped. The view argument tells which one was clicked:
        // btnRechazar, btnAceptar or the whole row; its tag holds the row's holder.
        this.position = (view?.tag as RetosPendientesViewHolder).adapterPosition
        // Runs after position is updated, so the listener can read this adapter's position for the
        // clicked row.
        this.listener?.onClick(view)
    }


    class RetosPendientesViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        var adapterContainer : ConstraintLayout = view.findViewById(R.id.retosPendientesAdapterContainer)
        var nombre : TextView = view.findViewById(R.id.textViewNombreAdapter)
        var puntos : TextView = view.findViewById(R.id.textViewPuntosAdapter)
        var reto : TextView = view.findViewById(R.id.textViewRetoAdapter)
        var image : ImageView = view.findViewById(R.id.imageAdapter)
        var rechazar : Button = view.findViewById(R.id.btnRechazar)
        var aceptar : Button = view.findViewById(R.id.btnAceptar)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RetosPendientesViewHolder {
        val view = mInflater.inflate(R.layout.adapter_retospendientes,parent,false)
        viewHolder = RetosPendientesViewHolder(view)
        // The row and its two buttons carry its holder as their tag, so a click knows its row.
        view.tag  = viewHolder
        viewHolder!!.rechazar.tag = viewHolder
        viewHolder!!.aceptar.tag = viewHolder

        //solo son views no recubre todo el adapter
        view.findViewById<Button>(R.id.btnRechazar).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnAceptar).setOnClickListener(this)

        //recubre todo
        view.setOnClickListener(this)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: RetosPendientesViewHolder, position: Int) {
        val item = items!![position]
        holder.nombre.text = item.contrincante
        // Type "2" shows "Mano a Mano"; any other value shows "Muerte Subita".
        if(item.tipo_reto.equals("2"))
            holder.reto.text = "Mano a Mano"
        else
            holder.reto.text = "Muerte Subita"
        holder.puntos.text = item.apuesta

        // The opponent's photo is loaded asynchronously by Glide from foto_contrincante.
        Glide.with(context).load(item.foto_contrincante).into(holder.image)

    }
}
