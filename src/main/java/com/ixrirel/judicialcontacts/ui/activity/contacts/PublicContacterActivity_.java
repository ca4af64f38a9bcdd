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

import inject.ActivityInjectable;
import inject.ViewFinder;
import inject.ViewInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the views, click handlers and intent extra for the parent class, then calls initViews once
 * the layout exists.
 */
public final class PublicContacterActivity_ extends PublicContacterActivity
        implements ViewFinder, ActivityInjectable
{

    private final ViewInjector viewInjector = new ViewInjector();
    private final Map tempMap = new HashMap();

    /**
     * Every setContentView overload must notify the injector. This notification is what triggers
     * onViewsReady and so initViews.
     */
    @Override
    public void setContentView(int id)
    {
        super.setContentView(id);
        viewInjector.notifyViewsReady(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewInjector.notifyViewsReady(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        super.setContentView(view, layoutParams);
        viewInjector.notifyViewsReady(this);
    }

    private void injectViews(Bundle savedInstanceState)
    {
        ViewInjector.register(this);
        readIntentExtras();
    }

    private void readIntentExtras()
    {
        final Intent intent_ = getIntent();
        android.os.Bundle extras_ = intent_.getExtras();
        // Without the extra, contacter stays null and initViews shows a toast and closes the
        // screen.
        if ( ( extras_ != null ) && extras_.containsKey( "publicContacterItem") ) {
            contacter = (PublicContacts)
                    extras_.getSerializable( "publicContacterItem");
        }
    }

    @Override
    public View findView(int viewResId)
    {
        return findViewById(viewResId);
    }

    @Override
    public void onViewsReady(ViewFinder provider)
    {
        rootLayout = provider.findView(R.id.rootLayout);
        backButton = provider.findView(R.id.base_id_back);
        titleView = (TextView) provider.findView(R.id.base_id_title);
        rightButton = (ImageView) provider.findView(R.id.base_right_btn);
        rightTextView = (TextView) provider.findView(R.id.base_right_txt);
        fullName = (TextView) provider.findView(R.id.fullName);
        mobile = (TextView) provider.findView(R.id.mobile);
        phone = (TextView) provider.findView(R.id.phone);
        email = (TextView) provider.findView(R.id.email);
        address = (TextView) provider.findView(R.id.address);
        contentLayout = (LinearLayout) provider.findView(R.id.contentLayout);
        contacterEdit = (TextView) provider.findView(R.id.contacterEdit);

        View view_messageBtn = provider.findView(R.id.messageBtn);
        View view_callMobileBtn = provider.findView(R.id.callMobileBtn);
        View view_callPhoneBtn = provider.findView(R.id.callPhoneBtn);
        View view_emailBtn = provider.findView(R.id.emailBtn);
        View view_addressBtn = provider.findView(R.id.addressBtn);
        View view_button1 = provider.findView(R.id.button1);
        // Null checks let layouts without a given button skip its handler.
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
        // Runs last because it uses every field assigned above.
        initViews();
    }

    /**
     * Extras are read before super.onCreate, and setContentView comes last. That way contacter is
     * already set when initViews runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This injector is current only while registering and during super.onCreate, and the
        // previous one is restored afterwards.
        final ViewInjector oldInjector = ViewInjector.replace(viewInjector);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.replace(oldInjector);
        setContentView(R.layout.activity_public_contacter);
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        // Only contacter is replaced here. Nothing on screen is redrawn and no request is made.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
