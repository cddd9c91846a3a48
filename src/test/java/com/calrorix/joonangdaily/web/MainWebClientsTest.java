/*
 * Drives the DefaultWebViewClient and DefaultWebChromeClient that MainActivity installs. After
 * setup they are taken from its BasicWebView's shadow, and their callbacks are called directly
 * with the arguments a WebView would pass. results collects the answers in order (JsResult
 * confirmations, SSL handler calls and custom-view callbacks), so each test checks both what was
 * shown and what was answered. The cases cover document downloads, non-web schemes, SSL errors,
 * JavaScript dialogs, full-screen video and new windows.
 */
package com.calrorix.joonangdaily.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calrorix.joonangdaily.AppHost;
import com.calrorix.joonangdaily.MainActivity;
import com.calrorix.joonangdaily.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's own WebView clients, called as its BasicWebView calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainWebClientsTest {

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chrome;
    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((RelativeLayout) activity.findViewById(R.id.webcontainer)).getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
        chrome = shadowOf(webView).getWebChromeClient();
    }

    private boolean navigate(String url) {
        // Returns the client's override decision: true when the app takes the URL itself, false
        // when the WebView loads it.
        return client.shouldOverrideUrlLoading(webView, new PageRequest(url));
    }

    private JsResult jsResult() {
        // The receiver records confirm or cancel from the result the dialog gives back.
        return new JsResult(result -> results.add(result.getResult() ? "confirm" : "cancel")) { };
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs any work the click handler posted to the main looper before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void documentLinksBecomeDownloadsIntoTheDownloadsFolder() {
        // Links to .hwp and .docx files are taken over as downloads instead of being loaded.
        assertTrue(navigate("https://news.example/files/%EB%B3%B4%EB%8F%84%20%EC%9E%90%EB%A3%8C.hwp"));
        assertTrue(navigate("https://news.example/files/report.docx"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Both links became DownloadManager requests, and neither started an activity.
        assertEquals(2, downloads.getRequestCount());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        DownloadManager.Request hwp = downloads.getRequest(0);
        // The file lands in the public Downloads folder, named after the last path segment with
        // its escapes undone. The request URI keeps the escaped form.
        assertEquals(Uri.fromFile(new File(folder, "보도 자료.hwp")), shadowOf(hwp).getDestination());
        assertEquals("https://news.example/files/%EB%B3%B4%EB%8F%84%20%EC%9E%90%EB%A3%8C.hwp", shadowOf(hwp).getUri().toString());
        assertEquals(Uri.fromFile(new File(folder, "report.docx")), shadowOf(downloads.getRequest(1)).getDestination());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherSchemesGoToTheSystemAndWebLinksStay() {
        // A tel link goes to the system as ACTION_VIEW with the link as its data.
        assertTrue(navigate("tel:0212345678"));
        Intent tel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:0212345678", tel.getDataString());

        assertTrue(navigate("mailto:desk@news.example"));
        assertEquals("mailto:desk@news.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // An intent: URL is parsed with URI_INTENT_SCHEME, so its fragment supplies the scheme and
        // the package of the launched intent.
        assertTrue(navigate("intent://article/7#Intent;scheme=newsapp;package=com.example.reader;end"));
        Intent parsed = shadowOf(activity).getNextStartedActivity();
        assertEquals("newsapp://article/7", parsed.getDataString());
        assertEquals("com.example.reader", parsed.getPackage());

        // An https link stays in the WebView and starts nothing.
        assertFalse(navigate("https://news.example/article/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sslErrorIsCancelledWhicheverButton() {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each SSL error shows a dialog, and both buttons lead to cancel. proceed is never
            // called.
            client.onReceivedSslError(webView, new SslErrorHandler() {
                @Override public void proceed() { results.add("proceed"); }
                @Override public void cancel() { results.add("cancel"); }
            }, null);
            click(ShadowAlertDialog.getLatestAlertDialog(), which);
        }
        assertEquals(List.of("cancel", "cancel"), results);
    }

    @Test
    public void jsAlertAndConfirmShowNativeDialogs() {
        // Returning true keeps the WebView from showing its own dialog, and the positive button
        // confirms the JsResult.
        assertTrue(chrome.onJsAlert(webView, "https://news.example", "Saved", jsResult()));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(chrome.onJsConfirm(webView, "https://news.example", "Leave?", jsResult()));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        JsResult declined = jsResult();
        assertTrue(chrome.onJsConfirm(webView, "https://news.example", "Leave?", declined));
        // The negative button cancels the JsResult. The shadow records that cancel instead of
        // passing it to the receiver, so results holds just the two confirms.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("confirm", "confirm"), results);
        assertTrue(shadowOf(declined).wasCancelled());
    }

    @Test
    public void videoGoesFullScreenInLandscapeAndBack() {
        View video = new View(activity);
        // The first custom view switches the screen to landscape and is placed in a holder
        // attached to the decor view.
        chrome.onShowCustomView(video, () -> results.add("first hidden"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ViewGroup holder = (ViewGroup) video.getParent();
        assertSame(activity.getWindow().getDecorView(), holder.getParent());

        // A second view while one is showing is refused: its callback runs at once, and the first
        // one's does not.
        chrome.onShowCustomView(new View(activity), () -> results.add("second refused"));
        assertEquals(List.of("second refused"), results);

        // Hiding detaches the holder, returns to portrait and runs the first view's callback,
        // after the refusal.
        chrome.onHideCustomView();
        assertNull(holder.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(List.of("second refused", "first hidden"), results);
    }

    @Test
    public void aNewWindowOpensItsFirstUrlInTheShareDialog() {
        // The transport travels in the Message just as a WebView delivers it when a page opens a
        // new window.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // onCreateWindow returns true and puts a new WebView into the transport.
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView window = transport.getWebView();
        assertNotNull(window);

        String share = "https://m.facebook.com/sharer.php?u=https%3A%2F%2Fnews.example%2Farticle%2F7";
        // The first URL the new window tries is taken and shown in ShareWebviewDialog, as
        // shouldOverrideUrlLoadingForChrome does for a URL that passes the http check.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, new PageRequest(share)));
        ShareWebviewDialog dialog = (ShareWebviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's web view is the first child of contents and has loaded the shared URL.
        WebView dialogWeb = (WebView) ((ViewGroup) dialog.findViewById(R.id.contents)).getChildAt(0);
        assertEquals(share, shadowOf(dialogWeb).getLastLoadedUrl());
    }
}
