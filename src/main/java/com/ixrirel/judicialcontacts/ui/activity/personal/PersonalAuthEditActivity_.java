/*
 * Extends PersonalAuthEditActivity to read its intent extra and bind its views. During onCreate,
 * the activity registers with its own notifier and reads "authItem" into authInfo before the base
 * onCreate runs. Setting the layout then triggers onViewChanged, which assigns the view fields,
 * attaches clicks for the type label, the retake icon and the submit button, and calls setupViews.
 * Because authInfo is read first, setupViews can decide whether it must load the info from the
 * server.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PersonalAuthEditActivity_ extends PersonalAuthEditActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Receives the registration made in initInjection and is fired by each setContentView
     * override.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
    private final Map extrasMap = new HashMap();

    // The injector of this activity is current only while the base activity is created.
    @Override public void onCreate(android.os.Bundle savedInstanceState) {
        // The swap comes first so that the registration in initInjection lands on injectionHelper;
        // the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // The layout is set after the extras are read, so the setupViews call it triggers already
        // sees authInfo.
        setContentView(R.layout.personal_activity_auth_edit);
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

        // Reading the extras here fills authInfo before any view work starts.
        readIntentExtras();
    }

    /**
     * A new intent replaces the stored one and authInfo is read again from it. Only the field
     * changes; the views are not refreshed here.
     */
    @Override public void setIntent(android.content.Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void readIntentExtras() {
        android.os.Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites authInfo, so an intent without "authItem" keeps the
            // earlier value. The cast throws if the stored value is of another type.
            if (extras_ .containsKey("authItem")) {
                authInfo = ((com.ixrirel.judicialcontacts.pojo.AuthInfo) extras_ .getSerializable("authItem"));
            }
        }
    }

    @Override public android.view.View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override public void onViewChanged(HasViews finder) {
        this.rootLayout = finder.internalFindViewById(R.id.rootLayout);
        this.backView = finder.internalFindViewById(R.id.base_id_back);
        this.titleView = ((android.widget.TextView) finder.internalFindViewById(R.id.base_id_title));
        this.rightButton = ((android.widget.ImageView) finder.internalFindViewById(R.id.base_right_btn));
        this.rightText = ((android.widget.TextView) finder.internalFindViewById(R.id.base_right_txt));
        this.typeView = ((android.widget.TextView) finder.internalFindViewById(R.id.uType));
        this.messageView = ((android.widget.TextView) finder.internalFindViewById(R.id.message));
        this.imageView = ((android.widget.ImageView) finder.internalFindViewById(R.id.image));
        this.regetView = ((android.widget.ImageView) finder.internalFindViewById(R.id.reget));
        this.noticeView = ((android.widget.TextView) finder.internalFindViewById(R.id.notice));
        // The submit control is bound as a TextView from the button1 id, so setText can change its
        // label.
        this.submitButton = ((android.widget.TextView) finder.internalFindViewById(R.id.button1));
        {
            // Listeners attach to the fields just assigned, with no second lookup, and are skipped
            // when a field is null.
            View view = this.typeView;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        PersonalAuthEditActivity_.this.showTypeDialog(view);

                    }
                });
            }
        }
        {
            View view = this.regetView;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        PersonalAuthEditActivity_.this .onRegetClicked(view);

                    }
                });
            }
        }
        {
            // Routes to onSubmitClicked, which either starts the photo flow or submits.
            View view = this.submitButton;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        PersonalAuthEditActivity_.this .onSubmitClicked(view);

                    }
                });
            }
        }

        // Runs last, so setupViews finds every field and listener in place.
        setupViews();
    }

}
