/*
 * Wires PublicContacterActivity to its layout through the androidannotations
 * OnViewChangedNotifier. onCreate swaps in this instance's notifier, registers the activity and
 * reads the contact extra, runs the base onCreate, then restores the previous notifier.
 * setContentView then notifies viewInjector directly. onViewChanged looks up every view field,
 * attaches the button click handlers and finally calls initViews, so views and contacter are in
 * place before any base logic runs.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PublicContacterActivity_ extends PublicContacterActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; the activity becomes its listener when injectViews registers while
     * it is the current notifier.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private final Map tempMap = new HashMap();

    /**
     * Each setContentView variant notifies only after the layout is attached, so lookups in
     * onViewChanged find the new views.
     */
    @Override
    public void setContentView(int id)
    {
        super.setContentView(id);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        super.setContentView(view, layoutParams);
        viewInjector.notifyViewChanged(this);
    }

    private void injectViews(Bundle savedInstanceState)
    {
        // Registers with the current notifier, which is viewInjector because onCreate swapped it
        // in just before calling here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
    }

    /**
     * Leaves contacter unchanged when the extras lack "publicContacterItem". It runs both at
     * creation and from setIntent.
     */
    private void readIntentExtras()
    {
        final Intent intent_ = getIntent();
        android.os.Bundle extras_ = intent_.getExtras();
        if ( ( extras_ != null ) && extras_.containsKey( "publicContacterItem") ) {
            contacter = (PublicContacts)
                    extras_.getSerializable( "publicContacterItem");
        }
    }

    @Override
    public View internalFindViewById(int viewResId)
    {
        return findViewById(viewResId);
    }

    @Override
    public void onViewChanged(HasViews provider)
    {
        // Missing views come back null; the buttons below are null-checked, so a layout without
        // one just gets no listener.
        rootLayout = provider.internalFindViewById(R.id.rootLayout);
        backButton = provider.internalFindViewById(R.id.base_id_back);
        titleView = (TextView) provider.internalFindViewById(R.id.base_id_title);
        rightButton = (ImageView) provider.internalFindViewById(R.id.base_right_btn);
        rightTextView = (TextView) provider.internalFindViewById(R.id.base_right_txt);
        fullName = (TextView) provider.internalFindViewById(R.id.fullName);
        mobile = (TextView) provider.internalFindViewById(R.id.mobile);
        phone = (TextView) provider.internalFindViewById(R.id.phone);
        email = (TextView) provider.internalFindViewById(R.id.email);
        address = (TextView) provider.internalFindViewById(R.id.address);
        contentLayout = (LinearLayout) provider.internalFindViewById(R.id.contentLayout);
        contacterEdit = (TextView) provider.internalFindViewById(R.id.contacterEdit);

        View view_messageBtn = provider.internalFindViewById(R.id.messageBtn);
        View view_callMobileBtn = provider.internalFindViewById(R.id.callMobileBtn);
        View view_callPhoneBtn = provider.internalFindViewById(R.id.callPhoneBtn);
        View view_emailBtn = provider.internalFindViewById(R.id.emailBtn);
        View view_addressBtn = provider.internalFindViewById(R.id.addressBtn);
        View view_button1 = provider.internalFindViewById(R.id.button1);
        if (view_messageBtn != null)
        {
            view_messageBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onSmsClicked(view);
                }
            });
        }
        if (view_callMobileBtn != null)
        {
            view_callMobileBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onMobileCallClicked(view);
                }
            });
        }
        if (view_callPhoneBtn != null)
        {
            view_callPhoneBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onPhoneCallClicked(view);
                }
            });
        }
        if (view_emailBtn != null)
        {
            view_emailBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onEmailClicked(view);
                }
            });
        }
        if (view_addressBtn != null)
        {
            view_addressBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onAddressClicked(view);
                }
            });
        }
        if (view_button1 != null)
        {
            view_button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PublicContacterActivity_.this.onSaveContactClicked(view);
                }
            });
        }
        // initViews runs last because it uses the views and click targets assigned above.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The swap, injection and base onCreate must happen in this order; the previous notifier
        // is restored right after.
        final OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
        // Setting the layout here triggers onViewChanged and therefore initViews.
        setContentView(R.layout.activity_public_contacter);
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Re-reads the contact from the new intent so later handlers use it; the views are not
        // refilled here.
        readIntentExtras();
    }

}
