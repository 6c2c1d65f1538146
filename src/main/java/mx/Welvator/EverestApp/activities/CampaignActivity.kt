/*
 * Shows the campaigns fetched through ApiViewModel in a two-column grid, lets the user narrow them
 * by name and pick one, then opens CategoriaActivity. Each successful response is stored three
 * ways: as JSON for the next screen, as the unfiltered campaignListResponse for searching, and as
 * campaignList, which backs whichever adapter is on screen. The first load, pull-to-refresh and
 * the search box all build a new adapter, and every adapter's click handler indexes campaignList,
 * so the list and the adapter must always be replaced together. The shared campaignSelected value,
 * reset to -1 here, gates the Next button.
 */
package mx.Welvator.EverestApp.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.squareup.moshi.Moshi

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.adapters.CampaignAdapter
import mx.Welvator.EverestApp.adapters.campaignSelected
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.models.Campaign
import mx.Welvator.EverestApp.models.CampaignsResponse
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CampaignActivity : AppCompatActivity() {
    private lateinit var apiViewModel: ApiViewModel

    /**
     * JSON of the last full response, handed to the next screen as an extra; it is null until a
     * response arrives.
     */
    var campaignsResponseString: String? = null
    /**
     * The list the current adapter shows; click positions are looked up in it, so it is replaced
     * whenever a new adapter is built.
     */
    var campaignList: List<Campaign>? = null
    /**
     * The unfiltered list from the last response; the search always filters from this, never from
     * campaignList.
     */
    var campaignListResponse: List<Campaign>? = null
    /**
     * A reused buffer for search matches, cleared on every keystroke and then copied into
     * campaignList.
     */
    var campaignArrayList: ArrayList<Campaign>? = null
    var lista: RecyclerView? = null
    var adapter: CampaignAdapter? = null
    var layoutManager: GridLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_campaign)
        // The reset means a selection left from an earlier visit cannot enable Next before the
        // user picks again.
        campaignSelected = -1
        campaignArrayList = arrayListOf()
        val imageViewLogoLineal = findViewById<ImageView>(R.id.imageViewLogoLinealCampaign)
        Glide.with(this)
            .load(R.drawable.logo_devlyn)
            .into(imageViewLogoLineal)

        apiViewModel = ViewModelProviders.of(this).get(ApiViewModel::class.java)

        // The request starts before the observer is attached; LiveData still delivers a value set
        // in between once the observer is active.
        apiViewModel.fetchCampaigns()

        apiViewModel.campaignsLiveData.observe(this, object : Observer<CampaignsResponse> {
            override fun onChanged(response: CampaignsResponse?) {
                if (response != null) {
                    // Moshi turns the response back into JSON so it can travel to
                    // CategoriaActivity as a String extra.
                    campaignsResponseString =
                        Moshi.Builder().build().adapter(CampaignsResponse::class.java)
                            .toJson(response)
                    campaignList = response.mensaje
                    campaignListResponse = response.mensaje
                    lista = findViewById(R.id.recyclerViewCampaign)
                    // With two columns, 10 campaigns fill 5 rows.
                    layoutManager = GridLayoutManager(this@CampaignActivity, 2)
                    adapter = CampaignAdapter(this@CampaignActivity, campaignList!!)

                    adapter!!.setOnCLickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The tapped view's adapter position indexes campaignList; for
                            // example, tapping the third cell gives position 2 and stores
                            // campaignList[2].campanias_id.
                            campaignSelected = campaignList!![findViewById<RecyclerView>(R.id.recyclerViewCampaign).getChildAdapterPosition(v!!)].campanias_id
                            preferences.campania = campaignSelected
                            // Reattaching the same adapter makes the RecyclerView rebind the
                            // visible rows after the selection changes.
                            lista!!.layoutManager = layoutManager
                            lista!!.adapter = adapter
                        }
                    })
                    lista!!.layoutManager = layoutManager
                    lista!!.adapter = adapter
                    // Listening stops after the first list is shown, so later values of this
                    // LiveData are ignored until a refresh registers a new observer. This call
                    // removes every observer the activity holds on this LiveData.
                    apiViewModel.campaignsLiveData.removeObservers(this@CampaignActivity)
                } else {
                    // The toast appears only when the error flag is set, and clearing the flag
                    // keeps the same failure from being reported twice.
                    if (preferences.error) {
                        val toast =
                            Toast.makeText(
                                this@CampaignActivity,
                                "Error al intentar obtener las campañas del servidor",
                                Toast.LENGTH_SHORT
                            )
                        toast.show()
                        preferences.error = false
                    }
                }
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            // A refresh clears the selection, so Next stays blocked until a campaign from the new
            // list is picked.
            campaignSelected = -1
            apiViewModel.fetchCampaigns()
            // The list already shown is dropped, so the observer below waits for this request.
            apiViewModel.campaignsLiveData.value = null

            // The fresh observer handles the response the same way as the first load and also
            // stops the swipe spinner.
            apiViewModel.campaignsLiveData.observe(this, object : Observer<CampaignsResponse> {
                override fun onChanged(response: CampaignsResponse?) {
                    if (response != null) {
                        campaignsResponseString =
                            Moshi.Builder().build().adapter(CampaignsResponse::class.java)
                                .toJson(response)
                        campaignList = response.mensaje
                        campaignListResponse = response.mensaje
                        lista = findViewById(R.id.recyclerViewCampaign)
                        layoutManager = GridLayoutManager(this@CampaignActivity, 2)
                        adapter = CampaignAdapter(this@CampaignActivity, campaignList!!)

                        adapter!!.setOnCLickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                campaignSelected =
                                    campaignList!![findViewById<RecyclerView>(R.id.recyclerViewCampaign).getChildAdapterPosition(v!!)].campanias_id
                                preferences.campania = campaignSelected
                                lista?.layoutManager = layoutManager
                                lista?.adapter = adapter
                            }
                        })
                        lista?.layoutManager = layoutManager
                        lista?.adapter = adapter
                        // The spinner stops here on success, or in the error branch only when the
                        // error flag was set.
                        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                        apiViewModel.campaignsLiveData.removeObservers(this@CampaignActivity)
                    } else {
                        if (preferences.error) {
                            val toast =
                                Toast.makeText(
                                    this@CampaignActivity,
                                    "Error al intentar obtener las campañas del servidor",
                                    Toast.LENGTH_SHORT
                                )
                            toast.show()
                            preferences.error = false
                            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing =
                                false
                        }
                    }
                }

            })
        }

        findViewById<EditText>(R.id.searchCampaign).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Filters the campaigns by name, ignoring case
            @SuppressLint("DefaultLocale")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Before the first response there is nothing to filter, so typing has no effect.
                if (campaignListResponse != null) {
                    campaignArrayList?.clear()
                    for (campania in campaignListResponse!!.iterator()) {
                        // An empty query matches every name, so clearing the box restores the full
                        // list; for example, "nor" keeps both "Norte" and "NORTEÑO".
                        if (campania.nombre_campania.toLowerCase().contains(s.toString().toLowerCase())) {
                            campaignArrayList!!.add(campania)
                        }
                    }
                    // A copy is taken because campaignArrayList is cleared on the next keystroke
                    // while this adapter still reads campaignList.
                    campaignList = campaignArrayList!!.toList()
                    adapter =
                        CampaignAdapter(applicationContext, campaignList!!)

                    // The listener is attached again because this is a new adapter instance; the
                    // positions it reports index the filtered campaignList.
                    adapter!!.setOnCLickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            campaignSelected =
                                campaignList!![findViewById<RecyclerView>(R.id.recyclerViewCampaign).getChildAdapterPosition(v!!)].campanias_id
                            preferences.campania = campaignSelected
                            lista?.layoutManager = layoutManager
                            lista?.adapter = adapter
                        }
                    })
                    // The grid manager from the last response is reused, and it stays attached to
                    // the same RecyclerView.
                    lista?.layoutManager = layoutManager
                    lista?.adapter = adapter
                }
            }
        })

        findViewById<ImageView>(R.id.buttonBackCampaign).onClick {
            onBackPressed()
        }

        findViewById<Button>(R.id.buttonSiguienteCampaign).onClick {
            // Any id above -1 counts as a selection. The extra carries the full, unfiltered
            // response, not the search result.
            if (campaignSelected > -1) {
                startActivity<CategoriaActivity>("campaignsResponse" to campaignsResponseString)
            } else {
                val toast =
                    Toast.makeText(
                        this@CampaignActivity,
                        "Selecciona una campaña antes de continuar",
                        Toast.LENGTH_SHORT
                    )
                toast.show()
            }
        }
    }
}
