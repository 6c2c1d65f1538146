/*
 * Lists Campaign names and gives a light green background to the row whose campanias_id equals the
 * package-level campaignSelected. Clicks on any row root reach this adapter, which relays them to
 * the single listener set with setOnCLickListener. Each root's tag holds its holder, so the
 * listener can find which row was hit.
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
import mx.Welvator.EverestApp.models.Campaign

class CampaignAdapter (
        val context: Context,
        list : List<Campaign>

) : RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder>(), View.OnClickListener{

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Count and bind both apply !! to this list, so it must be non-null before the RecyclerView
     * lays out.
     */
    var items: List<Campaign>? = list
    var listener: View.OnClickListener? = null
    var viewHolder: CampaignViewHolder? = null

    fun setOnCLickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    /**
     * A click made before setOnCLickListener has been called is ignored.
     */
    override fun onClick(view: View?) {
        listener?.onClick(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignViewHolder {
        val view = mInflater.inflate(R.layout.adapter_campaign, parent, false)
        viewHolder = CampaignViewHolder(view)
        // The listener can read this tag to find the holder of the clicked view.
        view.tag = viewHolder
        view.setOnClickListener(this)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items?.size!!
    }

    override fun onBindViewHolder(holder: CampaignViewHolder, position: Int) {
        val campaign = items!!.get(position)
        // The green background reflects campaignSelected as it is at this bind. Any other row
        // loses it, as a reused holder may still carry it.
        if(campaign.campanias_id == campaignSelected){
            holder.adapterContainer.setBackgroundResource(R.color.colorGreenLight)
        } else {
            holder.adapterContainer.setBackgroundResource(0)
        }
        holder.nombre.text = campaign.nombre_campania
    }

    class CampaignViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var adapterContainer: ConstraintLayout = view.findViewById(R.id.campaignAdapterContainer)
        var nombre: TextView = view.findViewById(R.id.textViewCampaignAdapter)
    }
}
