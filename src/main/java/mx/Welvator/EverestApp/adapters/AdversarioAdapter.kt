/*
 * Shows a list of Contrincante rows, each with a photo, name, puesto and a check icon. The icon is
 * tinted white only for the row whose id equals the package-level usuarioSeleccionado. Every row's
 * root view sends its clicks to this adapter, which passes them on to the one listener given to
 * setOnCLickListener. The root's tag holds the row's holder, so that listener can get back to the
 * row.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.models.Contrincante

class AdversarioAdapter(val context: Context,
                        list : List<Contrincante>
) : RecyclerView.Adapter<AdversarioAdapter.AdversarioViewHolder>(), View.OnClickListener{

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Count and bind both apply !! to items, so it must be non-null whenever the list lays out. A
     * new list shows only after the RecyclerView is notified of the change.
     */
    var items: List<Contrincante>? = list
    var listener: View.OnClickListener? = null
    /**
     * Holds only the holder made most recently, because each onCreateViewHolder overwrites it.
     */
    var viewHolder: AdversarioViewHolder? = null

    fun setOnCLickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    /**
     * Every row root calls this. If no listener has been set, the click is dropped.
     */
    override fun onClick(view: View?) {
        listener?.onClick(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdversarioViewHolder {
        val view = mInflater.inflate(R.layout.adapter_adversario, parent, false)
        viewHolder = AdversarioViewHolder(view)
        // The tag lets the outer listener go from the clicked view back to its holder, and from
        // there to the bound item.
        view.tag = viewHolder
        view.setOnClickListener(this)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: AdversarioViewHolder, position: Int) {
        val contrincante = items!!.get(position)

        // The photo is loaded by URL again at each bind. Glide replaces any earlier load into the
        // same ImageView, so a reused holder does not show the old photo.
        Glide.with(context).load(contrincante.url_foto).into(holder.image)
        holder.nombre.text = contrincante.nombre
        holder.puesto.text = contrincante.puesto

        val resourceId = R.drawable.ic_check_circle
        Glide.with(context)
                .load(resourceId)
                .into(holder.checked)

        // The shared selection is read at bind time, so a change to it shows only after the row is
        // bound again. The tint is the view's, so it holds for the icon that the load above sets
        // later, and a reused holder loses the one of an earlier row.
        ImageViewCompat.setImageTintList(holder.checked, null)
        if (usuarioSeleccionado == contrincante.id){
            ImageViewCompat.setImageTintList(holder.checked, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite)))
        }

    }


    /**
     * Looks up the row's subviews once per inflated view, so each bind only fills them.
     */
    class AdversarioViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.imageViewFotoAdapter)
        var nombre: TextView = view.findViewById(R.id.textViewNombreAdapter)
        var puesto: TextView = view.findViewById(R.id.textViewCategoriaAdapter)
        var adapterContainer: ConstraintLayout = view.findViewById(R.id.adversarioAdapterContainer)
        var checked: ImageView = view.findViewById(R.id.imageViewCheckedAdapter)
    }

}
