/*
 * Declares two Retrofit calls that return the raw response: a push-token subscription and an image
 * fetch.
 */
package com.calrorix.joonangdaily.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @GET(Domains.API_TOKEN)
    suspend fun requestPushToken(
        @Query(value = "fcmToken", encoded = true) fcmToken : String,
        @Query(value = "browserIp", encoded = true) browserIp : String,
        @Query(value = "osInfo", encoded = true) osInfo: String
    ): retrofit2.Response<ResponseBody>

    @GET
    suspend fun downloadImage(@Url fileUrl: String): retrofit2.Response<ResponseBody>
}
