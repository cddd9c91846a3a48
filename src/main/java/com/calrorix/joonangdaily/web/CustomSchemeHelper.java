package com.calrorix.joonangdaily.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calrorix.joonangdaily.util.LoggingUtils;

import java.net.URISyntaxException;

/**
 * Hands the URLs a WebView can't load itself to the system, and shows the windows a page opens in
 * ShareWebviewDialog.
 */
public class CustomSchemeHelper {

    private ShareWebviewDialog.OnDialogListener dialogListener;

    public void setDialogInterface(ShareWebviewDialog.OnDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * http and https stay with the WebView (false). Any other scheme goes to the system, an intent:
     * URL as the intent it describes and the rest as ACTION_VIEW (true).
     */
    public static boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            LoggingUtils.error("url=" + url + ", " + e);
        }
        return true;
    }

    /**
     * Gets the first URL of a window the page opens and shows it in ShareWebviewDialog over the
     * view's activity; a URL that isn't http goes through shouldOverrideUrlLoading.
     */
    public static boolean shouldOverrideUrlLoadingForChrome(WebView view, String url) {
        if (shouldOverrideUrlLoading(view, url)) return true;
        ShareWebviewDialog.ItemData itemData = new ShareWebviewDialog.ItemData();
        itemData.setUrl(url);
        ShareWebviewDialog.newInstance(view.getContext(), itemData).show();
        return true;
    }
}
