/*
 * Acts as the shared OkHttp client's cookie jar, sending no cookies with any request and keeping
 * none from responses.
 */
package com.calrorix.joonangdaily.network

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieHandler : CookieJar {

    private val cookieManager: CookieManager by lazy {
        CookieManager.getInstance()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return listOf()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    }
}
