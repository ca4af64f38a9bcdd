/*
 * Shows the page at url in an in-app WebView, with a header title, back and close buttons, and a
 * progress bar whose width tracks loading. initViews expects the view fields and url to be set
 * already; it wires the header, configures the WebView and starts loading. Back steps through the
 * WebView history and finishes the screen when no history is left. Links load in place, except
 * elvshi: and tel: links and downloads, which go to other apps via ACTION_VIEW. Pages can call
 * close() through the elvshi bridge. File requests open a system chooser, and its result comes
 * back through handleActivityResult to the pending callback.
 */
package com.ixrirel.judicialcontacts.ui.activity.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.R;

import app.common.DensityUtils;

public class WebActivity extends Activity {
    View backButton;
    TextView titleView;
    ImageView closeButton;
    View progressBar;
    WebView webView;
    String url;
    /**
     * These hold the page's pending file-request callback; each is set to null after its value is
     * delivered, so it is answered only once.
     */
    private ValueCallback uploadMessage;
    private ValueCallback filePathCallback;
    /**
     * Request code used when starting the chooser and checked again when its result arrives.
     */
    final static int FILE_CHOOSER_RESULT_CODE_5_0 = 3;

    private void handleBack() {
        // With history, the header title is refreshed from the copied back/forward list's current
        // item; with none, back closes the screen.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            WebBackForwardList webBackForwardList = this.webView.copyBackForwardList();
            String title = webBackForwardList.getCurrentItem().getTitle();
            this.titleView.setText(title);
        } else {
            this.finish();
        }
    }

    private void configureWebView() {
        WebSettings settings = this.webView.getSettings();
        // JavaScript and DOM storage are on for page scripts and the bridge, while file access,
        // including from file URLs, is turned off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClientImpl());
        this.webView.setWebChromeClient(new WebChromeClientImpl());
        this.webView.setDownloadListener(new DownloadListenerImpl());
        // Pages reach JsBridge as window.elvshi; only its @JavascriptInterface methods can be
        // called from script.
        this.webView.addJavascriptInterface(new JsBridge(), "elvshi");
    }

    private void closeActivity(View view) {
        finish();
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Results with another request code, or with no pending callback, are ignored.
        if (requestCode == FILE_CHOOSER_RESULT_CODE_5_0 && this.filePathCallback != null) {
            Uri[] results = null;
            // Any code other than RESULT_OK answers null.
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // For example, clip data with two picked items and no data string yields a
                    // two-element array in clip order.
                    results = new Uri[clipData.getItemCount()];

                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data URI takes precedence over the clip data
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // WebView expects each file callback to be answered once, so it is cleared after
            // delivery; a null answer means nothing was chosen.
            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null;
        }

    }

    private void openFileChooser() {
        // Any openable content of any MIME type can be picked; the result returns with
        // FILE_CHOOSER_RESULT_CODE_5_0.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        this.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE_5_0);
    }

    void initViews() {
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.handleBack();
            }
        });
        this.closeButton.setVisibility(View.VISIBLE);
        this.closeButton.setImageResource(R.mipmap.chacha);
        this.closeButton.setOnClickListener(view -> closeActivity(view));
        this.progressBar.setVisibility(View.GONE);
        this.configureWebView();
        // Loading starts only after the clients are installed, so the first page's progress, title
        // and link handling go through them.
        this.webView.loadUrl(this.url);
    }

    void handleActivityResult(int resultCode, Intent data) {
        if (this.uploadMessage != null || this.filePathCallback != null) {
            // result is used only for uploadMessage; filePathCallback gets its URIs from
            // handleFileChooserResult, which reads the data string and clip data itself.
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if (this.filePathCallback != null) {
                this.handleFileChooserResult(FILE_CHOOSER_RESULT_CODE_5_0, resultCode, data);
            } else if (this.uploadMessage != null) {
                this.uploadMessage.onReceiveValue(result);
                this.uploadMessage = null;
            }

        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag draws the status bar icons dark.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public class JsBridge {
        @JavascriptInterface
        public void close() {
            WebActivity.this.finish();
        }
    }

    public class WebChromeClientImpl extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(WebActivity.this);
            b.setTitle("提示消息").setMessage(message).setPositiveButton(R.string.ok, null);
            b.create().show();
            // The JS result is confirmed at once, so the page script resumes without waiting for
            // the dialog to be closed.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            WebActivity.this.progressBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams p = WebActivity.this.progressBar.getLayoutParams();
            // Integer math, multiplying before dividing, e.g. screenWidth 1080 at progress 40
            // gives 1080 * 40 / 100 = 432.
            p.width = DensityUtils.screenWidth * newProgress / 100;
            WebActivity.this.progressBar.setLayoutParams(p);
            if (newProgress == 100) {
                // At 100 the bar fades out over 400 ms, then it is hidden and reset to full alpha
                // so the next load shows it opaque again.
                WebActivity.this.progressBar.animate().alpha(0.0F).setDuration(400L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        WebActivity.this.progressBar.setAlpha(1.0F);
                        WebActivity.this.progressBar.setVisibility(View.GONE);
                    }
                });
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebActivity.this.titleView.setText(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept for handleFileChooserResult; returning true tells WebView the
            // app will supply the answer.
            WebActivity.this.filePathCallback = filePathCallback;
            WebActivity.this.openFileChooser();
            return true;
        }
    }

    class WebViewClientImpl extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("WebActivity errorCode: " + errorCode);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in both branches stops WebView's own handling: ordinary links are
            // loaded here, and the two schemes go to an ACTION_VIEW activity.
            if (!url.startsWith("elvshi:") && !url.startsWith("tel:")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    WebActivity.this.startActivity(intent);
                } catch (Exception ex) {
                    // Starting the activity can throw, e.g. when no app handles the scheme; the
                    // exception is only printed and the page stays.
                    ex.printStackTrace();
                }

            }
            return true;
        }
    }

    class DownloadListenerImpl implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            // Nothing is saved here; the download URL is handed to whichever app handles
            // ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            WebActivity.this.startActivity(intent);
        }
    }
}
