/*
 * Declares the Retrofit GET call that returns a list of contact entries wrapped in
 * ServerResponseModel.
 */
package com.norrilor.network

import com.norrilor.models.ContactUsModel
import com.norrilor.models.ServerResponseModel
import retrofit2.Call
import retrofit2.http.GET

interface ContactUsAPI {

    @GET("contact-us")
    fun getContactUs(): Call<ServerResponseModel<ArrayList<ContactUsModel>>>
}
