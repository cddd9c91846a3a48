/*
 * Address constants; Retrofit rejects a base URL like API_DOMAIN without its trailing slash.
 */
package com.calrorix.joonangdaily.network

object Domains {

    const val PUSH_DOMAIN: String = "https://news.example"
    const val API_DOMAIN: String = "https://news.example/"
    const val API_TOKEN: String = "/notification/subscribe"
}
