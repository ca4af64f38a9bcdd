/*
 * Shows the usage rules page from the server's base URL in a WebView with a back button.
 * UseRuleActivity_ fills the fields before initViews runs.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import config.WebConfig;

public class UseRuleActivity extends BaseActivity {
    View backButton;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;
    WebView webView;

    void initViews() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("使用规则");

        // Enables JavaScript and DOM storage for the page, turns caching off so each open fetches
        // the page again, and turns the database API off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        // Replaces the page's JavaScript alert with a native dialog. confirm is called at once, so
        // the script continues without waiting for the button.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(UseRuleActivity.this);
                b.setTitle("提示消息").setMessage(message).setPositiveButton(R.string.ok, null);
                b.create().show();
                result.confirm();
                return true;
            }
        });
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.loadUrl(WebConfig.baseUrl + "html/UsageRules.html");
    }
}
