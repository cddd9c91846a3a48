/*
 * Robolectric tests of MainActivity's first page, its intro layer, the mixed-content setting and
 * the footer buttons. start builds the activity through setup, so onCreate has already added the
 * BasicWebView, installed its clients and requested the first load before any check. Each test
 * then reads the web view back out of webcontainer and inspects it through its ShadowWebView.
 */
package com.calrorix.joonangdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.calrorix.joonangdaily.web.BasicWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private BasicWebView webView;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private ShadowWebView start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity adds the web view as the container's first child, so index 0 finds it.
        webView = (BasicWebView) ((RelativeLayout) activity.findViewById(R.id.webcontainer)).getChildAt(0);
        return shadowOf(webView);
    }

    @Test
    public void opensThePushedArticleInsteadOfTheHomePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("click_action", "https://news.example/article/7");
        assertEquals("https://news.example/article/7", start(intent).getLastLoadedUrl());
    }

    @Test
    public void introGoesWhenAPageStartsAndPlainHttpScriptsStayOut() {
        // A null intent carries no click_action extra, so the home page loads and the intro is
        // still showing.
        ShadowWebView web = start(null);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        View intro = activity.findViewById(R.id.introLayout);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // Calling the client's onPageStarted by hand runs the callback MainActivity gave
        // DefaultWebViewClient, and that callback hides the intro.
        web.getWebViewClient().onPageStarted(webView, "https://news.example", null);
        assertEquals(View.GONE, intro.getVisibility());
    }

    @Test
    public void footerButtonsDriveTheWebView() {
        ShadowWebView web = start(null);
        activity.findViewById(R.id.web_back).performClick();
        activity.findViewById(R.id.web_forward).performClick();
        // With empty history, canGoBack and canGoForward are false, so the guards keep goBack and
        // goForward from being called at all.
        assertEquals(0, web.getGoBackInvocations() + web.getGoForwardInvocations());

        // Two history entries give exactly one step back and then one step forward.
        web.pushEntryToHistory("https://news.example");
        web.pushEntryToHistory("https://news.example/article/1");
        activity.findViewById(R.id.web_back).performClick();
        assertEquals("https://news.example", webView.getUrl());
        activity.findViewById(R.id.web_forward).performClick();
        assertEquals("https://news.example/article/1", webView.getUrl());
        // Exactly one goBack and one goForward ran, one for each click.
        assertEquals(2, web.getGoBackInvocations() + web.getGoForwardInvocations());

        activity.findViewById(R.id.web_reflash).performClick();
        assertEquals(1, web.getReloadInvocations());

        // shareUrl wraps an ACTION_SEND intent in a chooser. The shared text is the URL that was
        // current after the forward step.
        activity.findViewById(R.id.web_urlshared).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://news.example/article/1", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.web_home).performClick();
        assertEquals("https://news.example", web.getLastLoadedUrl());
        // Home loads inside the same web view and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
