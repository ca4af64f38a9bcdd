/*
 * Binds the invite layout to TuiguangActivity with the same notifier swap in onCreate as the other
 * screens in this package. The notifier is installed while the parent's onCreate registers this
 * listener, then the previous one is restored, and setting the layout triggers onViewChanged. That
 * method fills the parent's view fields, gives the save and share buttons a click listener and a
 * focus-change listener when present, and calls initViews last, which also starts the share info
 * request.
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

public final class TuiguangActivity_ extends TuiguangActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity as its listener during onCreate, and each setContentView override
     * notifies it.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private final Map bindingMap = new HashMap();

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        binder.notifyViewChanged(this);
    }

    private void bindExtras(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // rootView comes from the rootLayout id and is the view captureView starts from.
        rootView = hasViews.internalFindViewById(R.id.rootLayout);
        backButton = hasViews.internalFindViewById(R.id.base_id_back);
        titleView = (TextView)hasViews.internalFindViewById(R.id.base_id_title);
        inviteTextView = (TextView)hasViews.internalFindViewById(R.id.tuiguangTxt);
        qrCodeView = (ImageView)hasViews.internalFindViewById(R.id.qrCode);
        View savePhotoButton = hasViews.internalFindViewById(R.id.savePhoto);
        View shareButton = hasViews.internalFindViewById(R.id.shareBtn);
        // Both a click and a focus gain reach the save path. A click calls requestSavePermission
        // directly, while a focus gain goes through onSavePhotoFocus.
        if(savePhotoButton != null)
        {
            savePhotoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    requestSavePermission(v);
                }
            });
            savePhotoButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    onSavePhotoFocus(v, hasFocus);
                }
            });
        }
        // The share button is wired the same way. showShareDialog returns at once until shareInfo
        // has loaded.
        if(shareButton != null)
        {
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    showShareDialog(v);
                }
            });
            shareButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    onShareFocus(v, hasFocus);
                }
            });
        }
        // Called after every field is assigned, because initViews uses backButton and titleView
        // and starts the fetch whose callback writes to inviteTextView and qrCodeView.
        initViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
        bindExtras(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tuiguang);
    }
}
