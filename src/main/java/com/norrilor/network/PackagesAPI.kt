/*
 * Declares a POST call that sends a tracking request as the JSON body and receives a list of
 * batches wrapped in ServerResponseModel.
 */
package com.norrilor.network

import com.norrilor.models.BatchModel
import com.norrilor.models.ServerResponseModel
import com.norrilor.models.TrackingRequestModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PackagesAPI {

    @POST("track-packages")
    fun trackPackages(@Body trackingCodes: TrackingRequestModel): Call<ServerResponseModel<ArrayList<BatchModel>>>
}
