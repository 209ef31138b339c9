/*
 * Declares the Retrofit GET call that fetches the about-us content wrapped in ServerResponseModel.
 */
package com.norrilor.network

import com.norrilor.models.AboutUsModel
import com.norrilor.models.ServerResponseModel
import retrofit2.Call
import retrofit2.http.GET

interface AboutUsAPI {

    @GET("about-us")
    fun getAboutUs(): Call<ServerResponseModel<AboutUsModel>>
}
