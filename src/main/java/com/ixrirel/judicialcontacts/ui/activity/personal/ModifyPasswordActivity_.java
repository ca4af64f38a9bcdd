package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;

import com.ixrirel.judicialcontacts.R;

import inject.ActivityInjectable;
import inject.ViewFinder;
import inject.ViewInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity subclass that assigns the view fields and click listener by id, then runs setupViews
 * once they are all set.
 */
public final class ModifyPasswordActivity_ extends ModifyPasswordActivity
    implements ViewFinder, ActivityInjectable {

    private final ViewInjector injectionHelper = new ViewInjector();
    private final Map extrasMap = new HashMap();

    // The injector of this activity is current only while the base activity is created.
    @Override public void onCreate(android.os.Bundle savedInstanceState) {
        ViewInjector previous = ViewInjector.replaceCurrent(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.replaceCurrent(previous);
        // The layout is set after super.onCreate and after the previous injector is restored; the
        // overrides below then bind through this activity's own injector.
        setContentView(R.layout.activity_modify_password);
    }

    /**
     * Every setContentView overload binds again, so fields and listeners always refer to the
     * content set last.
     */
    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.dispatchBind(this);
    }

    @Override public void setContentView(android.view.View view) {
        super.setContentView(view);
        injectionHelper.dispatchBind(this);
    }

    @Override public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.dispatchBind(this);
    }

    private void initInjection(android.os.Bundle savedInstanceState) {
        ViewInjector.register(this);

    }

    @Override public android.view.View findView(int id) {
        return findViewById(id);
    }

    @Override public void bindViews(ViewFinder finder) {
        this.backView = finder.findView(R.id.base_id_back);
        this.titleView = ((android.widget.TextView) finder.findView(R.id.base_id_title));
        this.rightButton = ((android.widget.ImageView) finder.findView(R.id.base_right_btn));
        this.rightText = ((android.widget.TextView) finder.findView(R.id.base_right_txt));
        this.text1 = ((android.widget.EditText) finder.findView(R.id.text1));
        this.text2 = ((android.widget.EditText) finder.findView(R.id.text2));
        this.text3 = ((android.widget.EditText) finder.findView(R.id.text3));
        {
            View view = finder.findView(R.id.button1);
            // If the layout has no button1, findView gives null and no submit listener is set.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        ModifyPasswordActivity_.this.onSubmitClicked(view);

                    }
                });
            }
        }

        // Runs last, so setupViews sees every field assigned above.
        setupViews();
    }

}
