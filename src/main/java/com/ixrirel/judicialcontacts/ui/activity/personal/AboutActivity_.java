/*
 * Subclasses AboutActivity to bind its views and click handlers to the activity_about layout.
 * onCreate makes this class's notifier the active one while it registers itself as a listener and
 * runs the parent onCreate. It then restores the previous notifier and sets the content view. Each
 * setContentView overload notifies the listener, so onViewChanged looks up every view by id, wires
 * the four action rows to the parent's handlers, and finally calls initViews.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class AboutActivity_ extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its listener once injectExtras has run while this notifier is active.
     * The setContentView overrides trigger it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map pendingExtras = new HashMap();

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        injector.notifyViewChanged(this);
    }

    private void injectExtras(Bundle bundle)
    {
        // Registers with whichever notifier is active at that moment, which is why onCreate calls
        // this only after making injector the active one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int id)
    {
        // Lets the notifier's listener look up views through the activity's own findViewById.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder)
    {
        rootLayout = viewFinder.internalFindViewById(R.id.rootLayout);
        backView = viewFinder.internalFindViewById(R.id.base_id_back);
        titleText = (TextView)viewFinder.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView)viewFinder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView)viewFinder.internalFindViewById(R.id.base_right_txt);
        logoImage = (ImageView)viewFinder.internalFindViewById(R.id.logoImage);
        version = (TextView)viewFinder.internalFindViewById(R.id.version);
        user_agreement = (TextView)viewFinder.internalFindViewById(R.id.user_agreement);
        copyright = (TextView)viewFinder.internalFindViewById(R.id.copyright);
        View checkVersionView = viewFinder.internalFindViewById(R.id.jcgx);
        View rateView = viewFinder.internalFindViewById(R.id.pinfen);
        View agreementView = viewFinder.internalFindViewById(R.id.yhxy);
        View callView = viewFinder.internalFindViewById(R.id.lxdh);
        // A listener is attached only when the layout contains that id, so a missing row is
        // skipped instead of throwing.
        if(checkVersionView != null) {
            checkVersionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckVersionClick(view);
                }
            });
        }
        if(rateView != null) {
            rateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRateClick(view);
                }
            });
        }
        if(agreementView != null) {
            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserAgreementClick(view);
                }
            });
        }
        if(callView != null) {
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCallClick(view);
                }
            });
        }
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The previous notifier is saved so it can be restored after the parent onCreate, leaving
        // any outer notifier as it was.
        OnViewChangedNotifier previousActive = OnViewChangedNotifier.replaceNotifier(injector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActive);
        // Setting the layout after super.onCreate means the parent's EventBus registration is done
        // before views are bound and initViews runs.
        setContentView(R.layout.activity_about);
    }
}
