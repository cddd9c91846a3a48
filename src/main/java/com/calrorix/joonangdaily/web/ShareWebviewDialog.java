/*
 * Full-screen dimmed dialog that loads an item's URL in a BasicWebView created at runtime. It
 * closes itself once a finished page URL matches a Facebook or Twitter share-complete or close
 * page. onCreate sets up the window and content, then adds the WebView. setupWebview then attaches
 * one CustomSchemeHelper to both the view client and the chrome client. After that the progress
 * bar and page listener are attached and the URL is loaded. If the context implements
 * OnDialogListener, it is handed to the helper.
 */
package com.calrorix.joonangdaily.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.calrorix.joonangdaily.R;
import com.calrorix.joonangdaily.util.LoggingUtils;
import com.calrorix.joonangdaily.util.StringUtils;

public class ShareWebviewDialog extends Dialog {

    /**
     * Uses the platform's device-default dialog theme without an action bar.
     */
    public static ShareWebviewDialog newInstance(Context context, ItemData itemData) {
        return new ShareWebviewDialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar, itemData);
    }

    private Context context;
    private BasicWebView webview;
    private ItemData itemData;

    private String targetUrl;

    private View mEventLayout;

    private ProgressBar progressBar;

    public ShareWebviewDialog(Context context, int themeResId, ItemData itemData) {
        super(context, themeResId);
        this.context = context;
        this.itemData = itemData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams object replaces the window's attributes entirely, keeping only the
        // dim-behind flag at 0.6.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.6f;
        getWindow().setAttributes(layoutParams);
        // Resizes the window when the soft keyboard opens, so page inputs stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.layout_webview_dialog);
        setCanceledOnTouchOutside(true);

        LoggingUtils.error("v=" + itemData);
        // A missing item closes the dialog before any WebView is created. show() is still running
        // here, so the dismiss is posted: called now, it would find the dialog not yet showing.
        if (itemData == null) {
            getWindow().getDecorView().post(this::dismiss);
            return;
        }

        targetUrl = itemData.getUrl();

        mEventLayout = findViewById(R.id.eventLayout);
        progressBar = findViewById(R.id.progressbar);

        RelativeLayout contentLayout = findViewById(R.id.contents);
        webview = new BasicWebView(context);
        // An anonymous LayoutParams subclass sets the gravity in its initializer block.
        webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {{
            gravity = Gravity.CENTER_HORIZONTAL;
        }});
        contentLayout.addView(webview);

        setupWebview(webview);
        webview.setProgressBar(progressBar);
        webview.getWebviewClient().setOnPageLoadEventListener(new DefaultWebviewClient.OnPageLoadEventListener() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                LoggingUtils.error("url=" + url);
                // matches must cover the whole URL, so each pattern ends in ".*". The lazy ".*?"
                // allows any path before "/dialog/share/submit".
                boolean fbShare = url.matches("https://m.facebook.com.*?/dialog/share/submit.*");
                boolean fbClose = url.matches("https://www.facebook.com/dialog/return/close.*");
                boolean twShare = url.matches("https://twitter.com/intent/tweet/complete.*");
                LoggingUtils.error("fbShare=" + fbShare + ", fbClose=" + fbClose + ", twComplete=" + twShare);
                if (fbClose || fbShare || twShare) {
                    dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url) {

            }
        });

        // An empty or missing URL leaves the WebView blank.
        if (StringUtils.isNotEmpty(targetUrl)) {
            LoggingUtils.error("targetUrl=" + targetUrl);
            webview.loadContent(targetUrl, "");
        }

    }

    /**
     * context must be an Activity, because the cast throws ClassCastException otherwise. The
     * helper is shared by both clients.
     */
    private void setupWebview(BasicWebView view) {
        CustomSchemeHelper customSchemeHelper = new CustomSchemeHelper();
        if (context instanceof OnDialogListener) {
            OnDialogListener dialogListener = (OnDialogListener) context;
            customSchemeHelper.setDialogInterface(dialogListener);
        }
        DefaultWebviewClient webviewClient = new DefaultWebviewClient();
        DefaultWebChromeClient webchromeClient = new DefaultWebChromeClient((Activity) context);
        webviewClient.setCustomSchemeHelper(customSchemeHelper);
        webchromeClient.setCustomSchemeHelper(customSchemeHelper);
        view.init(webviewClient, webchromeClient);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void updateLayout() {
        LoggingUtils.error("updateLayout()");
        ViewGroup.LayoutParams lp = mEventLayout.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mEventLayout.setLayoutParams(lp);
    }

    /**
     * Carries the URL to load. toString serializes every field with Gson for logging.
     */
    public static class ItemData {

        private String url;

        private int viewWidth = 0;

        private int viewHeight = 0;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getViewWidth() {
            return viewWidth;
        }

    }

    /**
     * Implemented by the hosting context and passed to CustomSchemeHelper through
     * setDialogInterface.
     */
    public interface OnDialogListener {
        void showDialog(Dialog dialog);

        void closeDialog(Dialog dialog);
    }
}
