/*
 * Shows a ranking list of Lugar entries in adapter_primer_lugar rows. onCreateViewHolder inflates
 * and tags each row, and onBindViewHolder fills in the full name, level, points and area. Glide
 * loads the person's photo from url_foto and a medal image chosen by the row's position, so medals
 * follow list order rather than any field of the item. As in the other adapters, getItemCount and
 * onBindViewHolder use !! on items, so items must stay non-null.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.models.Lugar

class PrimerosLugaresAdapter(val context: Context, list: List<Lugar>) : RecyclerView.Adapter<PrimerosLugaresAdapter.PrimerLugarViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    var items: List<Lugar>? = list

    /**
     * Keeps only the last holder created; onBindViewHolder never reads it.
     */
    var viewHolder : PrimerLugarViewHolder? = null

    class PrimerLugarViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        var image : ImageView = view.findViewById(R.id.imageViewFotoAdapter)
        var nombre : TextView = view.findViewById(R.id.textViewNombreAdapter)
        var nivel : TextView = view.findViewById(R.id.textViewNivelAdapter)
        var puesto : TextView = view.findViewById(R.id.textViewCategoriaAdapter)
        var puntos : TextView = view.findViewById(R.id.textViewPuntos)
        var medalla : ImageView = view.findViewById(R.id.imageViewMedallaAdapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrimerLugarViewHolder {
        val view = mInflater.inflate(R.layout.adapter_primer_lugar,parent,false)
        viewHolder = PrimerLugarViewHolder(view)
        view.tag  = viewHolder
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: PrimerLugarViewHolder, position: Int) {
        val item = items!![position]
        // Name is given names and surnames joined by one space; the other three fields get a fixed
        // Spanish label before the value.
        holder.nombre.text = item.nombres+" "+item.apellidos
        holder.nivel.text = "Nivel: "+item.nivel
        holder.puntos.text = "Puntos: "+item.total_puntos
        holder.puesto.text = "Area: "+item.puesto

        // Glide loads the photo asynchronously into the holder's image, tied to this adapter's
        // context.
        Glide.with(context).load(item.url_foto).into(holder.image)
        // Positions 0 to 4 map to lugar1 to lugar5; from position 5 on, nothing is loaded into
        // medalla.
        if(position == 0)
            Glide.with(context).load(R.drawable.lugar1).into(holder.medalla)
        else if (position == 1)
            Glide.with(context).load(R.drawable.lugar2).into(holder.medalla)
        else if (position == 2)
            Glide.with(context).load(R.drawable.lugar3).into(holder.medalla)
        else if (position == 3)
            Glide.with(context).load(R.drawable.lugar4).into(holder.medalla)
        else if (position == 4)
            Glide.with(context).load(R.drawable.lugar5).into(holder.medalla)
    }


}
