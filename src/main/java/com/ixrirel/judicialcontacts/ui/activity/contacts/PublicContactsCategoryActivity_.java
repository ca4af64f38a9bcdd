/*
 * Binds the layout's views and click handlers onto PublicContactsCategoryActivity, runs its
 * initView, and passes picker results back to it. In onCreate this registers itself on a private
 * notifier, lets the parent register for events and open the repository, then sets the layout;
 * setContentView fires onViewChanged, which assigns the fields, wires listeners and calls initView
 * last. Request code 1 results go to onCityResult. IntentBuilder_ starts this screen from a
 * fragment, an activity or another context.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.view.IconCenterEditText;
import com.ixrirel.judicialcontacts.ui.view.avi.AVLoadingIndicatorView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import androidx.core.app.ActivityCompat;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class PublicContactsCategoryActivity_
    extends PublicContactsCategoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map viewMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier means registerOnViewChangedListener in init_ attaches this
        // activity to its own notifier; the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate so dbHelper already exists when initView reaches
        // loadContacts through onViewChanged.
        setContentView(R.layout.activity_public_contacts_category);
    }

    /**
     * Every overload notifies, so replacing the content view again repeats the binding and
     * initView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up on each notification; the null checks below skip wiring for any
        // view the layout lacks.
        rootLayout = hasViews.internalFindViewById(R.id.rootLayout);
        backLayout = hasViews.internalFindViewById(R.id.base_id_back);
        titleText = ((TextView) hasViews.internalFindViewById(R.id.base_id_title));
        rightButton = ((ImageView) hasViews.internalFindViewById(R.id.base_right_btn));
        rightTextView = ((TextView) hasViews.internalFindViewById(R.id.base_right_txt));
        searchEdit = ((IconCenterEditText) hasViews.internalFindViewById(R.id.searchEdit));
        cityButton = ((TextView) hasViews.internalFindViewById(R.id.cityBtn));
        contactsGrid = ((GridView) hasViews.internalFindViewById(R.id.gridView));
        contentLayout = hasViews.internalFindViewById(R.id.contentLayout);
        loadingLayout = hasViews.internalFindViewById(R.id.loadingLayout);
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.indicator));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.progress));
        // The add button is found only to attach its listener and is not kept.
        View view_addBtn = hasViews.internalFindViewById(R.id.addBtn);
        if ((cityButton!= null)) {
            cityButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublicContactsCategoryActivity_.this.openCityPicker(view);
                }

            });
        }
        if ((searchEdit != null)) {
            searchEdit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublicContactsCategoryActivity_.this.openSearch();
                }

            });
        }
        if (view_addBtn!= null) {
            view_addBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublicContactsCategoryActivity_.this.openContacterAdd();
                }

            });
        }
        if ((contactsGrid != null)) {
            // The clicked position is mapped back through the adapter, so the item passed on is
            // the same contactList entry the grid drew.
            contactsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    PublicContactsCategoryActivity_.this.onCategoryClick(((PublicContacts) adapterView.getAdapter().getItem(position)));
                }

            });
        }
        // Runs last, after every field and listener is set, since initView uses the bound views.
        initView();
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1 :
                this.onCityResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds the Intent for this activity; startForResult uses the first launcher available.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PublicContactsCategoryActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins, then a framework fragment, then an Activity context; any
            // other context falls back to startActivity, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else
                    if (context instanceof  Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
            return new PostActivityStarter(context);
        }

    }

}
