/*
 * Binds a list of Trivia items to RecyclerView rows, each row showing the item's letra and
 * respuesta in two text views. Every row view sends its clicks to the adapter itself, which passes
 * them to the listener set through setOnCLickListener. Each row view also carries its holder as
 * its tag.
 */
package mx.Welvator.EverestApp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.models.Trivia

class TriviaAdapter(val context: Context, list: ArrayList<Trivia>) : RecyclerView.Adapter<TriviaAdapter.TriviaViewHolder>(), View.OnClickListener {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var listener: View.OnClickListener? = null
    var items: ArrayList<Trivia>? = list
    /**
     * Holds only the most recently created holder, because every onCreateViewHolder call
     * overwrites it.
     */
    var viewHolder : TriviaViewHolder? = null

    fun setOnCLickListener(listener: View.OnClickListener){
        this.listener = listener
    }

    /**
     * When no listener has been set, the safe call drops the click and nothing happens.
     */
    override fun onClick(view: View?) {
        listener?.onClick(view)
    }

    class TriviaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var adapterContainer : ConstraintLayout = itemView.findViewById(R.id.triviaAdapterContainer)
        var letra : TextView = itemView.findViewById(R.id.textViewLetra)
        var pregunta : TextView = itemView.findViewById(R.id.textViewPregunta)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TriviaViewHolder {
        val view = mInflater.inflate(R.layout.adapter_trivia, parent, false)

        viewHolder = TriviaViewHolder(view)

        // The tag lets a click listener, which receives only the view, get back to that row's
        // holder.
        view.tag = viewHolder
        view.setOnClickListener(this)

        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: TriviaViewHolder, position: Int) {
        val item : Trivia = items!![position]
        holder.letra.text = item.letra
        holder.pregunta.text = item.respuesta
    }
}
