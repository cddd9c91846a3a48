/*
 * Turns links ending in .docx or .hwp into DownloadManager downloads in the public Downloads
 * folder, lets CustomSchemeHelper claim other links, and leaves the rest to WebView. It also
 * reports each page start to an optional callback, flushes cookies after every page finish, and
 * cancels any load with a certificate error after showing a dialog.
 */
package com.calrorix.joonangdaily.web

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.orhanobut.logger.Logger
import java.io.File
import java.net.URLDecoder

class DefaultWebViewClient(
    private var onPageStarted: ((String) -> Unit)? = null
) : WebViewClient() {

    private val outputFilePath: String = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/")

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url
        val targetUrl = url.toString()
        // The suffix test is case-sensitive and runs on the whole URL, so for example "a.docx?x=1"
        // is not treated as a download.
        return if (targetUrl.endsWith(".docx") || targetUrl.endsWith(".hwp")) {
            try {
                val decodeUrl = URLDecoder.decode(targetUrl, "UTF-8")
                // The file name is the decoded text after the last slash, e.g.
                // ".../docs/my%20report.docx" gives "my report.docx".
                val fileName = decodeUrl.substring(decodeUrl.lastIndexOf("/") + 1)

                // If no DownloadManager is found, enqueue is skipped without notice.
                val downloadManager = view?.context?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                val downloadRequest = DownloadManager.Request(url)
                downloadRequest.apply {
                    setDescription("fileDownload")
                    setTitle("")
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationUri(Uri.fromFile(File(outputFilePath + fileName)))
                    setAllowedOverMetered(true)
                }
                downloadManager?.enqueue(downloadRequest)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Returned in every case, so the WebView never navigates to the file URL, even when
            // the download could not be queued.
            true
        } else if (CustomSchemeHelper.shouldOverrideUrlLoading(view, targetUrl)) {
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }

    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        Logger.d("onPageStarted : " + url)
        onPageStarted?.invoke(url)
    }

    override fun onPageFinished(view: WebView?, url: String) {
        Logger.d("onPageFinished : " + url)
        // Writes the in-memory cookies to storage so they outlive the app process.
        CookieManager.getInstance().flush()
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
        val builder = AlertDialog.Builder(view.context)
        builder.setMessage("이 사이트의 보안 인증서는 신뢰할 수 없습니다.")
        // An untrusted certificate never loads: both buttons cancel.
        builder.setPositiveButton("OK") { dialog: DialogInterface?, _: Int ->
            handler.cancel()
        }
        builder.setNegativeButton("cancel") { dialog: DialogInterface?, which: Int -> handler.cancel() }
        val dialog = builder.create()
        dialog.show()
    }
}
