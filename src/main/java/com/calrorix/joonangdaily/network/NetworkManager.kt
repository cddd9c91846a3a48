/*
 * Builds one shared OkHttp client and a Retrofit ApiService on top of it, both on first use, and
 * service() hands that service to every caller. Each request passes through an interceptor that
 * forces a network fetch. If proceeding throws, the interceptor returns a synthetic code-999
 * response, which Retrofit reports as an unsuccessful Response rather than an exception. The
 * client keeps no HTTP cache and uses the no-op cookie jar.
 */
package com.calrorix.joonangdaily.network

import com.orhanobut.logger.Logger
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http2.ConnectionShutdownException
import org.json.JSONObject
import retrofit2.Retrofit

object NetworkManager {
    /**
     * Seconds, applied alike to the connect, write and read timeouts.
     */
    private const val apiTimeout = 20L

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            cookieJar(CookieHandler())
            connectTimeout(apiTimeout, TimeUnit.SECONDS)
            writeTimeout(apiTimeout, TimeUnit.SECONDS)
            readTimeout(apiTimeout, TimeUnit.SECONDS)
            // Keeps up to 10 idle connections, each evicted after 5 idle minutes.
            connectionPool(ConnectionPool(10, 5L, TimeUnit.MINUTES))
            cache(null)
            addInterceptor(
                (Interceptor { chain: Interceptor.Chain ->
                    val request = chain.request()
                    runCatching {
                        val builder = request.newBuilder()
                        // FORCE_NETWORK makes the request skip any cache and go to the server.
                        builder.cacheControl(CacheControl.FORCE_NETWORK)
                        chain.proceed(builder.build())
                    }.recover {
                        // On failure, answer with a synthetic 999 response instead of throwing
                        it.printStackTrace()
                        // The timeout, unknown-host and shutdown cases must stay above
                        // IOException, since all three are IOException subclasses. Example: a DNS
                        // failure gives code 999 with the connection message and the exception
                        // text in braces as the body.
                        Response.Builder()
                            .request(chain.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(999)
                            .message(
                                when (it) {
                                    is SocketTimeoutException -> {
                                        "Timeout - Please check your internet connection"
                                    }
                                    is UnknownHostException -> {
                                        "Unable to make a connection. Please check your internet"
                                    }
                                    is ConnectionShutdownException -> {
                                        "Connection shutdown. Please check your internet"
                                    }
                                    is IOException -> {
                                        "Server is unreachable, please try again later."
                                    }
                                    is IllegalStateException -> {
                                        "${it.message}"
                                    }
                                    else -> {
                                        "${it.message}"
                                    }
                                }
                            )
                            .body("{$it}".toResponseBody(null))
                            .build()
                    }.getOrThrow() // rethrows only if building this fallback response fails
                })
            )
        }.build()
    }

    private val apiService: ApiService by lazy {
        // Retrofit's built-in converters handle ResponseBody return types, so no converter factory
        // is added.
        Retrofit.Builder()
            .baseUrl(Domains.API_DOMAIN)
            .client(httpClient)
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Logs under the OKHTTP tag. A message that parses as a JSON object is pretty-printed;
     * anything else, a JSON array included, goes out as plain info. An empty message logs nothing.
     */
    private fun OkHttpClient.Builder.logResponseMessage(message: String) {
            if (message.isEmpty()) return

            runCatching {
                JSONObject(message)
            }.onSuccess {
                Logger.t("OKHTTP").json(message)
            }.onFailure {
                Logger.t("OKHTTP").i(message)
            }
    }

    /**
     * The first call builds both the client and the service; later calls return the same instance.
     */
    fun service(): ApiService = apiService
}
