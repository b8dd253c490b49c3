/*
 * Deprecated activity that shows the page from the "url" extra in a WebView, with an optional
 * "title" extra as its title. onInitView inflates the layout and configures the WebView, its two
 * clients and JavaScript; onCreate then loads the URL, or finishes when none was given. On a load
 * error, the WebView is swapped for an empty view and a blank data: page is put in its history.
 * The dataPageShown flag, together with onKeyDown, keeps back navigation from returning to that
 * blank page.
 */
package com.lansavik.majorui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

@Deprecated
public class WebActivity extends MajorActivity {

    private WebView webView;
    private View progressView;
    private RelativeLayout emptyView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = getUrlFromIntent(intent);
        String title = intent.getStringExtra("title");

        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            // Relies on webView having been assigned by onInitView.
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 最初的url地址
     */
    public static void start(android.content.Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    protected String getUrlFromIntent(Intent intent) {
        return null != intent ? intent.getStringExtra("url") : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && null != webView && webView.canGoBack()
                && !webView.getUrl().startsWith("data:")) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set when a data: page finishes loading, so the next real page clears history and the blank
     * page cannot be reached with back.
     */
    private boolean dataPageShown = false;

    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: an error loads the blank data: page, and its finish sets the flag. reload()
            // then starts the real URL, and history is cleared on start. When that page finishes,
            // history is cleared again and the flag is reset.
            if (url.startsWith("data:")) {
                dataPageShown = true;
            } else if (dataPageShown) {
                dataPageShown = false;
                view.clearHistory();
            }
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Replaces the failed page with an empty document, so the WebView's own error page is
            // not left behind the empty view.
            view.loadData("<html></html>", "text/html", null);
            showEmptyView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.setVisibility(View.VISIBLE);
            if (dataPageShown) {
                view.clearHistory();
            }
        }
    }

    private class JsChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(WebActivity.this.activity)
                    .setTitle(R.string.global_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.confirm();
                        }
                    }).show();
            return true;
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onInitView() {
        setContentView(R.layout.base_layout_web);
        webView = (WebView) findView(R.id.webview);
        progressView = findView(R.id.progress_img);
        emptyView = (RelativeLayout) findView(R.id.empty_view);
        webView.setWebChromeClient(new JsChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes this activity to page scripts under the name "doInAndroid", on API 17 and later
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "doInAndroid");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.stopLoading();
            // Stops loading before destroy; the WebView must not be used after this call.
            webView.destroy();
        }
    }

    public void setEmptyView(View view) {
        // Replaces whatever the empty view currently holds with the given view.
        emptyView.removeAllViews();
        emptyView.addView(view);
    }

    protected void reload() {
        webView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // History is cleared before loading, so back cannot land on the blank error page.
        webView.clearHistory();
        webView.loadUrl(url);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }
}
