package com.mobile.soa.data.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton Retrofit instance untuk SOA API
 */
object SoaApiClient {

    /**
     * Retrofit rejects a base URL without a trailing slash. The relative apiv2 paths resolve
     * beneath it.
     * The system property soa.baseUrl points a run at another server, such as the stand-in on
     * this machine.
     */
    private val BASE_URL = System.getProperty("soa.baseUrl") ?: "https://soa-api.example/"

    /**
     * Built once, on first access, under the default synchronized lazy lock.
     */
    val api: SoaApiService by lazy {
        // Hanya baris request/response, tanpa header dan body yang berisi token/password
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SoaApiService::class.java)
    }
}
