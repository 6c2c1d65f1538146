/*
 * Lists Categoria names, each with a check icon tinted white when the category's id appears in the
 * package-level categoriasSeleccionadas list. Several rows can be marked at once, unlike the
 * single-id selection the other adapters use. Row roots send clicks to this adapter, which
 * forwards them to the listener given to setOnCLickListener. Each root's tag holds its holder, so
 * the listener can get back to the row.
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
import mx.Welvator.EverestApp.models.Categoria

class CategoriaAdapter(val context: Context,
                       list : List<Categoria>
) : RecyclerView.Adapter<CategoriaAdapter.CategoriaViewHolder>(), View.OnClickListener{
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Count and bind both apply !! to this list, so it must be set before the RecyclerView lays
     * out.
     */
    var items: List<Categoria>? = list
    var listener: View.OnClickListener? = null
    /**
     * Holds only the most recently created holder.
     */
    var viewHolder: CategoriaViewHolder? = null

    fun setOnCLickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onClick(view: View?) {
        listener?.onClick(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriaViewHolder {
        val view = mInflater.inflate(R.layout.adapter_categoria, parent, false)
        viewHolder = CategoriaViewHolder(view)
        // The tag gives the click listener the clicked row's holder.
        view.tag = viewHolder
        view.setOnClickListener(this)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
       return items?.size!!
    }

    override fun onBindViewHolder(holder: CategoriaViewHolder, position: Int) {
        val categoria = items!!.get(position)
        holder.nombre.text = categoria.nombre

        val resourceId = R.drawable.ic_check_circle
        Glide.with(context)
                .load(resourceId)
                .into(holder.checked)

        // A null selection skips the loop, so no row is tinted. A duplicate id only applies the
        // same tint again. The tint is the view's, so it holds for the icon that the load above
        // sets later, and a reused holder loses the one of an earlier row.
        ImageViewCompat.setImageTintList(holder.checked, null)
        // Each bind scans the whole selection. With ids [3, 7], a category with id 7 gets the tint
        // on the second pass, and one with id 5 keeps the cleared tint.
        categoriasSeleccionadas?.forEach { id ->
            if (categoria.id == id){
                ImageViewCompat.setImageTintList(holder.checked, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite)))
            }
        }
    }

    /**
     * Finds the row's subviews once per inflated view, so binds only fill them.
     */
    class CategoriaViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var adapterContainer: ConstraintLayout = view.findViewById(R.id.categoriaAdapterContainer)
        var nombre: TextView = view.findViewById(R.id.textViewCategoriaAdapter)
        var checked: ImageView = view.findViewById(R.id.imageViewChecked)
    }

}
