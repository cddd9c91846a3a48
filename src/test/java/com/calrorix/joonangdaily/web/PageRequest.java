/*
 * Wraps a URL string in a fixed WebResourceRequest, so tests can pass it straight to a
 * WebViewClient's shouldOverrideUrlLoading or onReceivedError callbacks.
 */
package com.calrorix.joonangdaily.web;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A main-frame navigation to a URL, as the WebView hands it to shouldOverrideUrlLoading. */
final class PageRequest implements WebResourceRequest {

    private final Uri url;

    PageRequest(String url) {
        this.url = Uri.parse(url);
    }

    @Override public Uri getUrl() { return url; }
    /**
     * Every request reports a top-level GET with a user gesture and no redirect, so any client
     * check on these flags sees it as a user-tapped link.
     */
    @Override public boolean isForMainFrame() { return true; }
    @Override public boolean isRedirect() { return false; }
    @Override public boolean hasGesture() { return true; }
    @Override public String getMethod() { return "GET"; }
    @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
}
