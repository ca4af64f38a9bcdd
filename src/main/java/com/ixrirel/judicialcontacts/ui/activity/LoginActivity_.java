/*
 * Wires the login screen to its layout and adds a builder for launching it. onCreate reads no
 * extras. It registers this activity as the view listener on its own notifier around the parent
 * onCreate, then sets the login layout, which reaches onViewChanged through the setContentView
 * override. onViewChanged binds the phone, password and remember fields and attaches the submit,
 * register, forgot-password and password editor listeners. It calls setupViews last.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ixrirel.judicialcontacts.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map injectedBeans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ reaches this activity's notifier only while it is the current one,
    // which is why it is swapped in here and restored right after the parent onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Views are bound only when this layout is set, so the fields stay null during the parent
    // onCreate.
    setContentView(R.layout.activity_login);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each layout change rebinds the fields and reruns setupViews, which also builds a fresh
    // validator.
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

  public static LoginActivityIntentBuilder intentBuilder(Context context) {
    return new LoginActivityIntentBuilder(context);
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    inputPhone = (EditText) hasViews.internalFindViewById(R.id.inputPhone);
    inputPassword = (EditText) hasViews.internalFindViewById(R.id.inputPassword);
    remember = (CheckBox) hasViews.internalFindViewById(R.id.remember);
    {
      View view = hasViews.internalFindViewById(R.id.submitBtn);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            LoginActivity_.this.onSubmitClick();
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.registerBtn);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            LoginActivity_.this.onRegisterClick(view);
          }
        });
      }
    }
    {
      View view = hasViews.internalFindViewById(R.id.forget);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            LoginActivity_.this.onForgetPasswordClick(view);
          }
        });
      }
    }
    {
      // The editor listener is attached to the bound password field, so it is skipped if that
      // field is missing from the layout.
      TextView view = inputPassword;
      if (view != null) {
        view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            LoginActivity_.this.onPasswordEditorAction(((EditText) view), actionId, event);
            // Returning true consumes every editor action, including ones onPasswordEditorAction
            // ignores, so the keyboard's default handling never runs for this field.
            return true;
          }
        });
      }
    }
    // setupViews comes after all bindings because it reads remember and inputPhone, and the
    // validator inspects the annotated fields.
    setupViews();
  }

  public static class LoginActivityIntentBuilder
      extends ActivityIntentBuilder {

    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public LoginActivityIntentBuilder(Context context) {
      super(context, LoginActivity_.class);
    }

    /**
     * A support fragment wins over a platform fragment, which wins over the context. A context
     * that is not an Activity starts the screen without expecting a result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
