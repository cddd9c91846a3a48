package com.calrorix.joonangdaily

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.calrorix.joonangdaily.databinding.ActivityMainBinding
import com.calrorix.joonangdaily.network.Domains
import com.calrorix.joonangdaily.web.BasicWebView
import com.calrorix.joonangdaily.web.DefaultWebChromeClient
import com.calrorix.joonangdaily.web.DefaultWebViewClient
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The main screen: the site in a BasicWebView with a footer of page controls. Opens the page of a
 * push's click_action when the intent carries one, else the home page.
 */
class MainActivity : JoongangDailyActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var webView: BasicWebView
    private lateinit var chromeClient: DefaultWebChromeClient

    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(this)[MainViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        chromeClient = DefaultWebChromeClient(this)
        webView = BasicWebView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The intro stays over the page until the first page starts.
            init(DefaultWebViewClient { binding.introLayout.visibility = View.GONE }, chromeClient)
        }
        binding.webcontainer.addView(webView)

        binding.webBack.setOnClickListener { if (webView.canGoBack()) webView.goBack() }
        binding.webForward.setOnClickListener { if (webView.canGoForward()) webView.goForward() }
        binding.webHome.setOnClickListener { webView.loadUrl(Domains.PUSH_DOMAIN) }
        binding.webReflash.setOnClickListener { webView.reload() }
        binding.webUrlshared.setOnClickListener { shareUrl(webView.url) }

        val clickAction = intent.getStringExtra("click_action")
        webView.loadUrl(if (clickAction.isNullOrEmpty()) Domains.PUSH_DOMAIN else clickAction)

        requestPushToken()
    }

    override fun onDestroy() {
        chromeClient.release()
        super.onDestroy()
    }

    private fun shareUrl(url: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(send, null))
    }

    /**
     * Hands the FCM token, with the device's IP address, to the server. Nothing is sent when the
     * token can't be had.
     */
    private fun requestPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) viewModel.requestPushToken(task.result, deviceIp())
        }
    }

    private fun deviceIp(): String {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val linkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
        return linkProperties?.linkAddresses?.firstOrNull()?.address?.hostAddress ?: ""
    }
}
