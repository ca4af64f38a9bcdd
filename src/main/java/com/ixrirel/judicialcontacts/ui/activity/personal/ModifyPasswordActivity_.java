/*
 * Extends ModifyPasswordActivity to find its views and connect the submit button. onCreate
 * registers this activity with its own OnViewChangedNotifier while the base onCreate runs, then
 * sets the password layout. Every setContentView variant fires that notifier, so onViewChanged
 * assigns the header views, the three EditText fields and the button listener. It then calls
 * setupViews, which runs only after all those fields are filled.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class ModifyPasswordActivity_ extends ModifyPasswordActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in initInjection and is told of every content change made
     * through the overrides below.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    private final Map extrasMap = new HashMap();

    // The injector of this activity is current only while the base activity is created.
    @Override public void onCreate(android.os.Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be restored once
        // super.onCreate returns. The static registration in initInjection goes to whichever
        // notifier is current, so the swap has to happen before it.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // The layout is set after the old notifier is restored, but the overridden setContentView
        // still fires this activity's own injectionHelper, and that starts the view lookup.
        setContentView(R.layout.activity_modify_password);
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the super call means findViewById already sees the new hierarchy. Each
        // call looks the fields up again and runs setupViews again.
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

    /**
     * Lets the notifier look views up through the activity's own findViewById.
     */
    @Override public android.view.View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override public void onViewChanged(HasViews finder) {
        // A lookup gives null when the id is absent from the current layout. A cast throws
        // ClassCastException if a view of another type carries that id.
        this.backView = finder.internalFindViewById(R.id.base_id_back);
        this.titleView = ((android.widget.TextView) finder.internalFindViewById(R.id.base_id_title));
        this.rightButton = ((android.widget.ImageView) finder.internalFindViewById(R.id.base_right_btn));
        this.rightText = ((android.widget.TextView) finder.internalFindViewById(R.id.base_right_txt));
        this.text1 = ((android.widget.EditText) finder.internalFindViewById(R.id.text1));
        this.text2 = ((android.widget.EditText) finder.internalFindViewById(R.id.text2));
        this.text3 = ((android.widget.EditText) finder.internalFindViewById(R.id.text3));
        {
            View view = finder.internalFindViewById(R.id.button1);
            // If the layout has no button1, internalFindViewById gives null and no submit listener is set.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        ModifyPasswordActivity_.this.onSubmitClicked(view);

                    }
                });
            }
        }

        // Called last so that setupViews sees every field assigned above.
        setupViews();
    }

}
