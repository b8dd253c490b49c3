/*
 * Activity that shows one web page whose address comes from the "url" extra, with an optional
 * "title" extra. The base onCreate calls onInitView first, which builds and configures the
 * WebView, so onCreate here can load the URL straight away or finish when it is empty. A load
 * error replaces the page with an empty data: document. The dataPageShown flag shared by the page
 * client then clears history on the next real page so back navigation skips the blank document.
 * Alerts become dialogs, and downloads are handed to an outside app.
 */
package com.lansavik.baseui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lansavik.module.base.R;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private View progressView;
    private String url;
    private boolean dataPageShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Runs after super.onCreate, so webView already exists from onInitView.
        url = getUrlFromIntent(intent);
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // The toolbar's home arrow closes the page.
        if (item.getItemId() == android.R.id.home) { // 点击左上角，关闭界面
            finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    /**
     * Subclasses may override this to take the address from elsewhere; a null intent gives null,
     * which ends the activity.
     */
    protected String getUrlFromIntent(Intent intent) {
        return intent != null ? intent.getStringExtra("url") : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back walks the web history first; from a data: page, or with no history, it falls
        // through to the base key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                if (!webView.getUrl().startsWith("data:")) {
                    webView.goBack();
                    res = true;
                }
            }
        }
        if (!res) {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onInitView() {
        setContentView(R.layout.base_layout_web);
        webView = findView(R.id.webview);
        progressView = findView(R.id.progress_img);
        webView.setWebChromeClient(new JsAlertChromeClient());
        webView.setWebViewClient(new PageViewClient());
        // JavaScript, DOM storage and script-opened windows are enabled; zoom is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setDownloadListener(new WebDownloadListener());
        // The activity itself is exposed to page scripts under the name doInAndroid, only on API
        // 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "doInAndroid");
        }
        // The progress view stays visible until onPageFinished hides it.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading stops before destroy so no page work continues on a destroyed view.
            webView.stopLoading();
            webView.destroy();
        }
    }

    private class JsAlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true after showing the dialog makes the WebView wait for result.confirm,
            // which both the OK button and cancelling call, so the page script resumes either way.
            new AlertDialog.Builder(activity)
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
                    })
                    .show();
            return true;
        }
    }

    public class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A data: page marks the blank document as showing; the next real page to finish
            // clears history and the flag, so back cannot return to it.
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
            // Replaces the failed page with a blank HTML document loaded as data, which triggers
            // the data: handling above.
            view.loadData("<html></html>", "text/html",
                    null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears history while leaving the blank document; onPageFinished clears it again once
            // the new page is done.
            if (dataPageShown) {
                view.clearHistory();
            }
        }
    }

    private class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled in the WebView; the URL opens in whatever app handles it.
            openInBrowser(activity, url);
        }
    }

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity throws when no app can view the URI; the exception is caught and a toast
        // reports that no browser was found.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.global_browser_no_found, Toast.LENGTH_SHORT).show();
        }
    }
}
