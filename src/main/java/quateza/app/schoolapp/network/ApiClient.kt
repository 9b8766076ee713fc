package quateza.app.schoolapp.network

import android.content.Context
import quateza.app.schoolapp.R
import quateza.app.schoolapp.network.models.base.BaseMessage
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SchoolService {
    @GET("messages/{id}/thread")
    fun getMessageThread(@Path("id") id: Int): Call<List<BaseMessage>>

    @FormUrlEncoded
    @POST("messages/{id}/reply")
    fun replyToMessage(@Path("id") id: Int, @Field("body") body: String): Call<List<BaseMessage>>
}

object ApiClient {
    private var service: SchoolService? = null

    fun getService(context: Context) = service ?: Retrofit.Builder()
        .baseUrl(context.getString(R.string.school_server_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(SchoolService::class.java).also { service = it }
}
