/*
 * Shows the user agreement page bundled in the app's assets in a WebView with a back button.
 * Unlike the other screens here, it extends Activity directly rather than BaseActivity.
 * UserAgreementActivity_ fills its fields before initViews runs.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

public class UserAgreementActivity extends Activity {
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
        titleView.setText("用户协议");

        // Same WebView setup as the usage rules screen: JavaScript and DOM storage on, no cache,
        // database API off.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        // Shows JavaScript alerts in a native dialog and confirms the result immediately, so the
        // page is not blocked.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(UserAgreementActivity.this);
                b.setTitle("提示消息").setMessage(message).setPositiveButton(R.string.ok, null);
                b.create().show();
                result.confirm();
                return true;
            }
        });
        // Consuming long presses keeps the WebView's default long-press handling from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Loads from the assets folder, so opening the page needs no network.
        webView.loadUrl("file:///android_asset/UserAgreement.html");
    }
}
