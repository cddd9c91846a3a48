/*
 * Calls the real NetworkManager service with no server reachable. The request still carries the
 * subscribe URL with the token, IP and OS as query parameters, and the failure comes back as a
 * response with code 999 and a connection message instead of an exception.
 */
package com.calrorix.joonangdaily.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkManagerTest {

    @Test
    fun pushTokenGoesToSubscribeAndAnUnreachableServerGives999() = runBlocking {
        val response = NetworkManager.service().requestPushToken("tok-1", "127.0.0.1", "ANDROID")
        assertEquals(
            "https://news.example/notification/subscribe?fcmToken=tok-1&browserIp=127.0.0.1&osInfo=ANDROID",
            response.raw().request.url.toString()
        )
        assertEquals(999, response.code())
        assertEquals("Unable to make a connection. Please check your internet", response.message())
    }
}
