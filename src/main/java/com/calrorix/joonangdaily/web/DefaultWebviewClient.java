package com.calrorix.joonangdaily.web;

import android.app.DownloadManager;
import android.content.Context;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calrorix.joonangdaily.util.LoggingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DefaultWebviewClient extends WebViewClient {

    /**
     * Consulted by both shouldOverrideUrlLoading overloads. When it is null, only the default
     * handling runs.
     */
    protected CustomSchemeHelper customSchemeHelper;

    private ProgressBar progressBar;

    private OnPageLoadEventListener mOnPageLoadEventListener;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LoggingUtils.error("view=" + view + ", request=" + request);
        Uri uri = request.getUrl();
        String url = uri.toString();
        if (url.startsWith("joonangdaily://download")) {
            String targetUrl = null;
            String ext = "";
            try {
                Uri aURL = Uri.parse(url);
                targetUrl = URLDecoder.decode(aURL.getQueryParameter("url"), "UTF-8");
                // Takes the last path segment and then the text after its last dot. For example,
                // ".../files/report.hwp" gives "report.hwp" and then "hwp".
                ext = targetUrl.substring(targetUrl.lastIndexOf('/') + 1, targetUrl.length());
                ext = ext.substring(ext.lastIndexOf('.') + 1, ext.length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DownloadManager downloadManager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request down_request = new DownloadManager.Request(Uri.parse(targetUrl));

            // Only hwp files get an explicit MIME type. Other types are left to DownloadManager.
            if ("hwp".equals(ext))
                down_request.setMimeType("application/x-hwp");

            down_request.setDescription("fileDownload");
            down_request.setTitle("");
            // The system notification stays visible after the download completes.
            down_request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(down_request);
            return true;
        }

        boolean isCustomSchemeAction = false;
        if (customSchemeHelper != null) {
            isCustomSchemeAction = customSchemeHelper.shouldOverrideUrlLoading(view, url);
        }
        // True means the helper took over the URL, so the WebView does not load it.
        if (isCustomSchemeAction) return isCustomSchemeAction;

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LoggingUtils.error("view=" + view + ", url=" + url);
        boolean isCustomSchemeAction = false;
        if (customSchemeHelper != null) {
            isCustomSchemeAction = customSchemeHelper.shouldOverrideUrlLoading(view, url);
        }
        if (isCustomSchemeAction) return isCustomSchemeAction;

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LoggingUtils.debug("url=" + url);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (mOnPageLoadEventListener != null) mOnPageLoadEventListener.onPageStarted(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LoggingUtils.warning("url=" + url + ", isReload=" + isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        LoggingUtils.warning("url=" + url);
        // CookieManager.flush exists from Lollipop on. Older versions sync through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().flush();
        else
            CookieSyncManager.getInstance().sync();
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (mOnPageLoadEventListener != null) mOnPageLoadEventListener.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        LoggingUtils.error("sslError=" + error);
        // The default WebViewClient handling cancels the load when an SSL error occurs.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Hides the bar on a load error so it does not stay visible.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (url.endsWith(".jpg")) {

        }
    }

    public CustomSchemeHelper getCustomSchemeHelper() {
        return customSchemeHelper;
    }

    public void setCustomSchemeHelper(CustomSchemeHelper customSchemeHelper) {
        this.customSchemeHelper = customSchemeHelper;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * 진행바와 페이지 로드 리스너에 대한 참조를 끊어준다.
     */
    public void setDestroy() {
        progressBar = null;
        mOnPageLoadEventListener = null;
    }

    public static interface OnPageLoadEventListener {

        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url);
    }

    public void setOnPageLoadEventListener(OnPageLoadEventListener onPageLoadEventListener) {
        this.mOnPageLoadEventListener = onPageLoadEventListener;
    }

}
