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

        // Shared Retrofit instance, built on first access
        val instance: Retrofit
            get() {
                // Built lazily on first read; every later read returns the same instance.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
                return retrofit as Retrofit
            }
    }
}
