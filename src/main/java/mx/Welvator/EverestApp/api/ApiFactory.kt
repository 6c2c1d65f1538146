package mx.Welvator.EverestApp.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {
    /**
     * The game's server. The system property everest.api.url changes it; by default it is the
     * stand-in server on this machine.
     */
    val baseUrl: String = System.getProperty("everest.api.url", "http://127.0.0.1:8089/")

    val apiModels: APIModels = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(APIModels::class.java)
}
