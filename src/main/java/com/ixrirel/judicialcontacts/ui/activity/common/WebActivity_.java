/*
 * Extends WebActivity by filling its view fields and url, routing chooser results, and offering an
 * IntentBuilder to start it with a url. onCreate makes its own notifier current, registers itself,
 * reads the "url" extra, restores the previous notifier and inflates acitivity_web. Each
 * setContentView overload fires the notifier, so onViewChanged assigns backButton, titleView,
 * closeButton, progressBar and webView and then calls initViews, which loads url. Results for
 * FILE_CHOOSER_RESULT_CODE_5_0 are passed to handleActivityResult. setIntent reads the extra again
 * but does not reload the page itself.
 */
package com.ixrirel.judicialcontacts.ui.activity.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import java.util.HashMap;
import java.util.Map;

public final class WebActivity_ extends WebActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map cache = new HashMap();

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // url is read here, before any content view is set, so it is in place when initViews loads
        // it.
        readUrlExtra();
    }

    private void readUrlExtra() {
        Bundle extras_ = getIntent().getExtras();
        // Without the "url" key, url keeps its value; a key whose value is null sets url to null.
        if (extras_ != null
                && extras_.containsKey("url")) {
            this.url = extras_.getString("url");
        }
    }

    /**
     * Typical use: WebActivity_.builder(context).setUrl(link).startForResult(code).
     */
    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        this.backButton = viewFinder.internalFindViewById(R.id.base_id_back);
        this.titleView = ((TextView) viewFinder.internalFindViewById(R.id.base_id_title));
        this.closeButton = ((ImageView) viewFinder.internalFindViewById(R.id.base_right_btn));
        this.progressBar = viewFinder.internalFindViewById(R.id.progressView);
        this.webView = ((WebView) viewFinder.internalFindViewById(R.id.webView));
        // initViews comes last because it uses every field assigned above.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored.
        switch (requestCode) {
            // file chooser request
            case FILE_CHOOSER_RESULT_CODE_5_0:
                // The request code is checked here, so handleActivityResult receives only the
                // result code and data.
                handleActivityResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same swap as in the sibling screens: registration goes to this.injector, and the old
        // notifier returns after super.onCreate.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(this.injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Set after the restore, but setContentView notifies this.injector directly, so
        // onViewChanged runs and loading begins.
        setContentView(R.layout.acitivity_web);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readUrlExtra();
    }

    public static class IntentBuilder extends ActivityIntentBuilder {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WebActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start is tried from the support fragment, then the platform fragment, then an
            // Activity context, so the result returns to the caller. Any other context cannot
            // receive a result and just starts the activity with lastOptions.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                androidx.core.app.ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }

            return new PostActivityStarter(this.context);
        }

        public IntentBuilder setUrl(String url) {
            // Stores the value under the same "url" key that readUrlExtra looks for.
            return (IntentBuilder) super.extra("url", url);
        }
    }
}
