package com.norrilor.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds one Retrofit instance for the whole process.
 */
class AppRetrofit {

    companion object {

        private var retrofit: Retrofit? = null

        /**
         * Retrofit rejects a base URL that does not end with "/".
         */
        private const val baseUrl = "https://shipping-service.example/api/"

        /**
         * Set, this system property points the app at another copy of the service, such as the
         * one in stubs/ on this machine; baseUrl stays the default.
         */
        const val SERVICE_URL_PROPERTY = "shipping.service.url"

        // Shared Retrofit instance, built on first access
        val instance: Retrofit
            get() {
                // Built lazily on first read; every later read returns the same instance.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(System.getProperty(SERVICE_URL_PROPERTY) ?: baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return retrofit as Retrofit
            }
    }
}
