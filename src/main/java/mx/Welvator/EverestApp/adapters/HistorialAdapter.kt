/*
 * Shows a RecyclerView list of MensajeHistorial entries, one adapter_historial row each.
 * onCreateViewHolder inflates a row, wraps it in a HistorialViewHolder, and tags the view with it.
 * onBindViewHolder then fills that holder's text fields and picks a result icon. Both getItemCount
 * and onBindViewHolder use !! on items, so items must not be null while the list is shown.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.models.MensajeHistorial

class HistorialAdapter(val context: Context, list: List<MensajeHistorial>) : RecyclerView.Adapter<HistorialAdapter.HistorialViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    var items: List<MensajeHistorial>? = list

    /**
     * Holds only the most recently created holder; binding works on the holder RecyclerView passes
     * in, not on this field.
     */
    var viewHolder : HistorialViewHolder? = null

    class HistorialViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        var tipo_reto : TextView = view.findViewById(R.id.textViewModoAdapter)
        var fecha : TextView = view.findViewById(R.id.textViewNombreAdapter)
        var oponente : TextView = view.findViewById(R.id.textViewCategoriaAdapter)
        var puntos : TextView = view.findViewById(R.id.textViewPuntosAdapter)
        var ganadoImg : ImageView = view.findViewById(R.id.imageViewLikeAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistorialViewHolder {
        val view = mInflater.inflate(R.layout.adapter_historial,parent,false)
        viewHolder = HistorialViewHolder(view)
        view.tag  = viewHolder
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: HistorialViewHolder, position: Int) {
        val item = items!![position]
        holder.tipo_reto.text = item.tipo_reto
        // Shows only the text before the first space of fecha_reto; a value with no space is shown
        // whole.
        holder.fecha.text = item.fecha_reto.split(" ")[0]
        holder.oponente.text = item.retador
        // Joins the two point values with a slash; for example "50" and "100" become "50/100".
        holder.puntos.text = item.puntos_ganados.plus("/").plus(item.apuesta_puntos)
        // "S" shows the tick and "N" shows the cancel icon; any other value, including an empty
        // string, falls through to the equal icon.
        if(item.ganado == "S") {
            holder.ganadoImg.setImageResource(R.drawable.tick)
        }
        else if(item.ganado == "N") {
            holder.ganadoImg.setImageResource(R.drawable.cancel)
        }
        else {
            holder.ganadoImg.setImageResource(R.drawable.equal)
        }

    }
}
