/*
 * Subclasses FindPasswordActivity to bind the form fields and buttons from the
 * activity_find_password layout. onCreate registers this class as a listener on its own notifier
 * while that notifier is active, runs the parent onCreate, restores the previous notifier and sets
 * the layout. Every setContentView overload then fires onViewChanged. There the views are looked
 * up by id, button1 is wired to submit and button2 to sending the code, and initViews runs last.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class FindPasswordActivity_ extends FindPasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fires onViewChanged after each setContentView call, once injectExtras has registered this
     * activity with it.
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int id)
    {
        // Lets the notifier look up views through the activity's own findViewById.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder)
    {
        backView = viewFinder.internalFindViewById(R.id.base_id_back);
        titleText = (TextView)viewFinder.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView)viewFinder.internalFindViewById(R.id.base_right_btn);
        rightText = (TextView)viewFinder.internalFindViewById(R.id.base_right_txt);
        text1 = (EditText)viewFinder.internalFindViewById(R.id.text1);
        text2 = (EditText)viewFinder.internalFindViewById(R.id.text2);
        text3 = (EditText)viewFinder.internalFindViewById(R.id.text3);
        text4 = (EditText)viewFinder.internalFindViewById(R.id.text4);
        submitButton = (TextView)viewFinder.internalFindViewById(R.id.button1);
        sendCodeButton = (TextView)viewFinder.internalFindViewById(R.id.button2);
        // Click listeners are attached only if the layout has those ids, so a missing button is
        // skipped instead of throwing.
        if(submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClick(view);
                }
            });
        }
        if(sendCodeButton != null) {
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendCodeClick(view);
                }
            });
        }
        // Called after all fields are set, because initViews uses backView and titleText and
        // builds the validator over the annotated text fields assigned above.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registration in injectExtras goes to the active notifier, so injector is made active
        // around it and the previous one is put back after the parent onCreate.
        OnViewChangedNotifier previousActive = OnViewChangedNotifier.replaceNotifier(injector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActive);
        setContentView(R.layout.activity_find_password);
    }
}
