/*
 * Shows web video fullscreen by putting the page's custom view into a black, touch-swallowing
 * holder on the activity's decor view, forcing landscape and hiding the status bar, and undoes all
 * of it on hide. It also answers window.open with a fresh WebView whose links pass through
 * CustomSchemeHelper, and shows JavaScript alert and confirm as modal dialogs. The activity is
 * held until release, which first ends any fullscreen view and then drops it.
 */
package com.calrorix.joonangdaily.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.orhanobut.logger.Logger

class DefaultWebChromeClient(private var activity: Activity? = null): WebChromeClient() {

    var customSchemeHelper: CustomSchemeHelper? = null

    /**
     * These three fields are set together on show and cleared together on hide; a non-null
     * mCustomView means a fullscreen view is showing.
     */
    private var mCustomViewCallback: CustomViewCallback? = null
    private var mFullscreenContainer: FrameLayout? = null
    private var mCustomView: View? = null
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onShowCustomView(view: View?, callback: CustomViewCallback) {
        // A second show request while one is active is refused at once by telling its own callback
        // the view is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        // With no activity, including after release, the request returns without showing anything.
        val localActivity = activity ?: return
        localActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setFullscreen(localActivity, true)

        val layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        val holder = FullscreenHolder(localActivity).apply {
            addView(view, layoutParams)
        }
        val decor = localActivity.window.decorView as FrameLayout
        // Added over the decor view so the holder covers the whole window, above the activity's
        // own layout.
        decor.addView(holder, layoutParams)
        mFullscreenContainer = holder
        mCustomView = view
        mCustomViewCallback = callback
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        // Orientation goes back to portrait, whatever it was before the view was shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (mFullscreenContainer?.parent as? ViewGroup)?.removeView(mFullscreenContainer)

        activity?.let { setFullscreen(it, false) }

        // Every step here is null-safe, so calling hide when nothing is showing does nothing
        // harmful; clearing the fields lets the next show pass the mCustomView check.
        mCustomViewCallback?.onCustomViewHidden()
        mFullscreenContainer = null
        mCustomView = null
        mCustomViewCallback = null
    }

    override fun getVideoLoadingProgressView(): View {
        // Needs a non-null activity, so it must not be called after release.
        val frameLayout = FrameLayout(activity!!)
        frameLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        return frameLayout
    }

    private fun setFullscreen(activity: Activity, enabled: Boolean) {
        // From API 30 the insets controller hides or shows the status bar; older versions toggle
        // the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = activity.window.insetsController
            if (enabled) {
                controller?.hide(WindowInsets.Type.statusBars())
            } else {
                controller?.show(WindowInsets.Type.statusBars())
            }
        } else {
            if (enabled) {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                // setFlags keeps only the bits in the mask, and the inverted flag has the
                // FLAG_FULLSCREEN bit at 0, so that one bit is cleared and all other window flags
                // stay as they were.
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN.inv(),
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }

    internal inner class FullscreenHolder(context: Context) : FrameLayout(context) {
        init {
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        }
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            // Consumes every touch so that none reaches the page under the fullscreen video.
            return true
        }
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        Logger.d("onCreateWindow isDialog : " + isDialog + ", resultMsg : " + resultMsg)
        val context = view.context
        val newWebView = WebView(context)

        // Handing the new WebView to the transport and sending the message completes the
        // window.open, and returning true tells WebView a window was created.
        val transport = resultMsg.obj as WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        // Each navigation in the new window is first offered to CustomSchemeHelper, and when that
        // returns true the load is cancelled.
        newWebView.webViewClient = object : WebViewClient () {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val targetUrl = request.url.toString()
                return if (CustomSchemeHelper.shouldOverrideUrlLoadingForChrome(view, targetUrl)) {
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }
        }
        return true
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger.d("onJsAlert url : " + url + ", message : " + message + ", result : " + result)
        // Not cancelable and with only an OK button, so result.confirm is the only way out, and
        // the script waits until it is pressed.
        AlertDialog.Builder(view.context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result.confirm()
            }
            .setCancelable(false)
            .create()
            .show()
        return true
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        Logger.d("onJsConfirm url : " + url + ", message : " + message + ", result : " + result)
        // OK confirms so the script gets true, and Cancel cancels so it gets false; since the
        // dialog is not cancelable, one of the two always settles the result.
        AlertDialog.Builder(view.context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                result.confirm()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                result.cancel()
            }
            .create()
            .show()
        return true
    }

    fun release() {
        // Hide runs before the activity is cleared, so orientation and the status bar can still be
        // restored.
        onHideCustomView()
        activity = null
    }

}
