package com.calrorix.joonangdaily

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calrorix.joonangdaily.network.NetworkManager
import com.orhanobut.logger.Logger
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    fun requestPushToken(fcmToken: String, browserIp: String) {
        Logger.d("fcmToken : ${fcmToken}")
        // Launched in viewModelScope, so clearing the ViewModel cancels it; the response is
        // ignored, and so is a failure that the client's 999 answer doesn't cover (a body cut off).
        viewModelScope.launch {
            kotlin.runCatching {
                NetworkManager.service().requestPushToken(fcmToken, browserIp, "ANDROID")
            }
        }
    }
}
