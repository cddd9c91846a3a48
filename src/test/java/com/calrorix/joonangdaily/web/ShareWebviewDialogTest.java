/*
 * Robolectric tests of ShareWebviewDialog. Each test opens the dialog for an item URL, takes the
 * WebView from the contents container and the WebViewClient from the WebView's shadow, then calls
 * that client's callbacks by hand. The tests check progress-bar visibility, download handling and
 * when the dialog dismisses itself. setUp calls AppHost.start before building MainActivity for
 * every test.
 */
package com.calrorix.joonangdaily.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrorix.joonangdaily.AppHost;
import com.calrorix.joonangdaily.MainActivity;
import com.calrorix.joonangdaily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ShareWebviewDialogTest {

    private MainActivity activity;
    private ShareWebviewDialog dialog;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open(String url) {
        ShareWebviewDialog.ItemData item = new ShareWebviewDialog.ItemData();
        item.setUrl(url);
        dialog = ShareWebviewDialog.newInstance(activity, item);
        dialog.show();
        // This line expects the WebView to be the first child of the contents container; if a
        // layout puts another view first, the cast fails.
        webView = (WebView) ((ViewGroup) dialog.findViewById(R.id.contents)).getChildAt(0);
        // The tests call callbacks on this client directly instead of running real page loads, so
        // each test sets the exact order of events.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheItemAndShowsProgressWhileAPageLoads() {
        // The article URL sits percent-encoded inside the share URL, and the assertion checks that
        // it is loaded as given, not decoded.
        open("https://twitter.com/intent/tweet?url=https%3A%2F%2Fnews.example%2Farticle%2F7");
        assertEquals("https://twitter.com/intent/tweet?url=https%3A%2F%2Fnews.example%2Farticle%2F7",
                shadowOf(webView).getLastLoadedUrl());
        View progress = dialog.findViewById(R.id.progressbar);

        client.onPageStarted(webView, "https://twitter.com/intent/tweet", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://twitter.com/intent/tweet");
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(dialog.isShowing());

        // onPageFinished is never called for this load, so only the error callback can hide the
        // progress bar again.
        client.onPageStarted(webView, "https://twitter.com/login", null);
        client.onReceivedError(webView, new PageRequest("https://twitter.com/login"), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void downloadLinksBecomeDownloadsWithTheHwpType() {
        open("https://news.example/share");
        assertTrue(client.shouldOverrideUrlLoading(webView,
                new PageRequest("joonangdaily://download?url=https%3A%2F%2Fnews.example%2Ffiles%2Fform.hwp")));
        assertTrue(client.shouldOverrideUrlLoading(webView,
                new PageRequest("joonangdaily://download?url=https%3A%2F%2Fnews.example%2Ffiles%2Fform.pdf")));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Each handled link enqueues one request. The .hwp target gets application/x-hwp, while
        // the .pdf target is left without a MIME type.
        assertEquals(2, downloads.getRequestCount());
        assertEquals("https://news.example/files/form.hwp", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("application/x-hwp", shadowOf(downloads.getRequest(0)).getMimeType());
        assertNull(shadowOf(downloads.getRequest(1)).getMimeType());
        // The last loaded URL is still the share page, which shows that download links never
        // navigated the WebView.
        assertEquals("https://news.example/share", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void closesOnTheShareCompletionPagesOnly() {
        String[] done = {"https://m.facebook.com/v2.0/dialog/share/submit?ok=1",
                "https://www.facebook.com/dialog/return/close#_=_",
                "https://twitter.com/intent/tweet/complete?latest_status_id=1"};
        for (String url : done) {
            // Each completion URL needs a fresh dialog, because the previous pass dismissed the
            // one before.
            open("https://news.example/share");
            client.onPageFinished(webView, url);
            assertFalse(url, dialog.isShowing());
        }
        open("https://news.example/share");
        // sharer.php is not in the completion set, so finishing it leaves the dialog open.
        client.onPageFinished(webView, "https://m.facebook.com/sharer.php");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aMissingItemDismissesAtOnce() {
        dialog = ShareWebviewDialog.newInstance(activity, null);
        dialog.show();
        // Idling the main looper runs any posted work before the check, so the assertion holds
        // whether dismissal is immediate or posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
