/*
 * A WebView subclass that a caller readies by calling init with a view client and a chrome client,
 * and init then applies the fixed settings in setDefaultSettings. When the view client is a
 * DefaultWebviewClient it is kept, so setProgressBar can forward a progress bar to it. loadContent
 * passes each URL and its extra parameter through URLHelper before loading.
 */
package com.calrorix.joonangdaily.web

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.calrorix.joonangdaily.network.URLHelper

class BasicWebView: WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Null until init runs, and stays null when init receives a client of another type, in which
     * case setProgressBar does nothing.
     */
    private var defaultWebviewClient: DefaultWebviewClient? = null

    fun init(webViewClient: WebViewClient, webChromeClient: DefaultWebChromeClient) {
        defaultWebviewClient = webViewClient as? DefaultWebviewClient
        setWebViewClient(webViewClient)
        setWebChromeClient(webChromeClient)
        setDefaultSettings()
    }

    /**
     * The DefaultWebviewClient given to init, or null when init got another client.
     */
    fun getWebviewClient(): DefaultWebviewClient? = defaultWebviewClient

    fun setProgressBar(progressBar: ProgressBar?) {
        // Has effect only after init was given a DefaultWebviewClient.
        defaultWebviewClient?.setProgressBar(progressBar)
    }

    fun loadContent(url: String, param: String?) {
        // How a null param is merged into the URL is left to URLHelper.addParam.
        loadUrl(URLHelper.addParam(url, param))
    }

    fun setDefaultSettings() {
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        settings.let { setting ->
            setting.defaultTextEncodingName = "EUC-KR"
            setting.loadWithOverviewMode = true
            setting.useWideViewPort = true
            setting.setSupportZoom(true) //확대 축소 탭 표시 여부
            setting.javaScriptEnabled = true //Javascript 활성화
            setting.javaScriptCanOpenWindowsAutomatically = true
            setting.setSupportMultipleWindows(true)
            setting.setGeolocationEnabled(false)
            setting.domStorageEnabled = true  //로컬 스토리지 사용 여부
            // Every load goes to the network instead of the WebView cache.
            setting.cacheMode = WebSettings.LOAD_NO_CACHE
            setting.databaseEnabled = true  // localstorage db
            // Appends " AppVersion/<versionName>" to the stock agent string; if the package lookup
            // fails, the stock agent is left unchanged.
            val userAgent = StringBuffer(setting.userAgentString)
            val mPackageManager = context.packageManager
            try {
                val versionName = mPackageManager.getPackageInfo(context.packageName, 0).versionName
                userAgent.append(" AppVersion/%s".format(versionName))
                setting.userAgentString = userAgent.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            setting.mediaPlaybackRequiresUserGesture = false //video autoplay
            // Together with the next line, this keeps pinch zoom while hiding the on-screen zoom
            // buttons.
            setting.builtInZoomControls = true
            setting.displayZoomControls = false
            setting.setTextZoom(100)
            // Mixed content as a browser takes it: plain-HTTP images and media load into a secure
            // page, plain-HTTP scripts and frames don't.
            setting.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE // 혼합 컨텐츠 이슈 관련
        }
        // This call is static, so it applies to every WebView in the app process, not only this
        // one.
        setWebContentsDebuggingEnabled(false)
    }
}
