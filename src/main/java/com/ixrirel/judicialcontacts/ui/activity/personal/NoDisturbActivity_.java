package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.view.View;

import com.ixrirel.judicialcontacts.R;

import inject.ActivityInjectable;
import inject.ViewFinder;
import inject.ViewInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity subclass that assigns the switch, time views and row listeners by id, then runs
 * setupViews.
 */
public final class NoDisturbActivity_ extends NoDisturbActivity
    implements ViewFinder, ActivityInjectable {

    private final ViewInjector injectionHelper = new ViewInjector();
    private final Map extrasMap = new HashMap();

    // The injector of this activity is current only while the base activity is created.
    @Override public void onCreate(android.os.Bundle savedInstanceState) {
        ViewInjector previous = ViewInjector.replaceCurrent(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.replaceCurrent(previous);
        // Setting the layout after the base onCreate binds it through this activity's injector,
        // with the previous one already restored.
        setContentView(R.layout.activity_no_disturb);
    }

    /**
     * Each overload binds again, so fields and listeners match the content set last.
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
        this.switchButton = ((com.kyleduo.switchbutton.SwitchButton) finder.findView(R.id.kaiguan));
        this.timeLayout = finder.findView(R.id.timeLayout);
        this.startTimeView = ((android.widget.TextView) finder.findView(R.id.kssj));
        this.endTimeView = ((android.widget.TextView) finder.findView(R.id.jssj));
        {
            // Tapping the start row opens the start time picker; a missing row gets no listener.
            View view = finder.findView(R.id.kssjLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        ((NoDisturbActivity_) NoDisturbActivity_.this).pickStartTime(view);

                    }
                });
            }
        }
        {
            // Tapping the end row opens the end time picker.
            View view = finder.findView(R.id.jssjLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        ((NoDisturbActivity_) NoDisturbActivity_.this).pickEndTime(view);

                    }
                });
            }
        }

        // Called after every field above is set, because setupViews and loadSettings use them all.
        setupViews();
    }

}
