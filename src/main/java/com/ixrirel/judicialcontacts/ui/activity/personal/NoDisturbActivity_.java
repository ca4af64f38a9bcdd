/*
 * Extends NoDisturbActivity to bind its views from the no-disturb layout and route clicks to its
 * pickers. onCreate registers the activity with its own notifier while the base onCreate runs,
 * then sets the layout. Each setContentView variant notifies, and onViewChanged fills the switch,
 * the time-row container and the time labels. It makes the start and end rows open their pickers,
 * and finally calls setupViews.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class NoDisturbActivity_ extends NoDisturbActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Receives the registration made in initInjection and is fired by each setContentView
     * override.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    private final Map extrasMap = new HashMap();

    // The injector of this activity is current only while the base activity is created.
    @Override public void onCreate(android.os.Bundle savedInstanceState) {
        // The swap comes first so that the static registration in initInjection lands on
        // injectionHelper. The previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout runs the lookups through the overridden setContentView below.
        setContentView(R.layout.activity_no_disturb);
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the super call lets the lookups see the newly set views.
        injectionHelper.notifyViewChanged(this);
    }

    @Override public void setContentView(android.view.View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    private void initInjection(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

    }

    @Override public android.view.View internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * setupViews and loadSettings dereference the switch, timeLayout and both time labels, so the
     * ids kaiguan, timeLayout, kssj and jssj must exist in the layout.
     */
    @Override public void onViewChanged(HasViews finder) {
        this.backView = finder.internalFindViewById(R.id.base_id_back);
        this.titleView = ((android.widget.TextView) finder.internalFindViewById(R.id.base_id_title));
        this.rightButton = ((android.widget.ImageView) finder.internalFindViewById(R.id.base_right_btn));
        this.rightText = ((android.widget.TextView) finder.internalFindViewById(R.id.base_right_txt));
        this.switchButton = ((com.kyleduo.switchbutton.SwitchButton) finder.internalFindViewById(R.id.kaiguan));
        this.timeLayout = finder.internalFindViewById(R.id.timeLayout);
        this.startTimeView = ((android.widget.TextView) finder.internalFindViewById(R.id.kssj));
        this.endTimeView = ((android.widget.TextView) finder.internalFindViewById(R.id.jssj));
        {
            // A click anywhere on the start row, not only on its label, opens the start picker. No
            // listener is attached if the row is absent.
            View view = finder.internalFindViewById(R.id.kssjLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        NoDisturbActivity_.this.pickStartTime(view);

                    }
                });
            }
        }
        {
            // The end row works the same way and opens the end picker.
            View view = finder.internalFindViewById(R.id.jssjLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        NoDisturbActivity_.this.pickEndTime(view);

                    }
                });
            }
        }

        // Runs after all fields and listeners above are set, so loadSettings can fill the views.
        setupViews();
    }

}
