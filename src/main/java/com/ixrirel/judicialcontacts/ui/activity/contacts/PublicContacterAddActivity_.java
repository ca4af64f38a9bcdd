/*
 * Subclass that binds the layout's views to the parent's fields, hooks the buttons up to the
 * parent's handlers and routes activity results by request code. While the parent's onCreate runs,
 * onCreate swaps in its own OnViewChangedNotifier so that this activity registers itself as a
 * listener. It then sets the layout. Each setContentView override fires that notifier, which calls
 * onViewChanged to look up the views, attach the click listeners and finally call initViews.
 * IntentBuilder starts this class from a fragment, an activity or a plain context.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class PublicContacterAddActivity_ extends PublicContacterAddActivity
    implements HasViews, OnViewChangedListener {

  private final Map extras = new HashMap();

  /**
   * Notifier that every setContentView override triggers; restoreInstanceState registers this
   * activity on it during onCreate.
   */
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  @Override
  public void setContentView(int layoutResId) {
    super.setContentView(layoutResId);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    injector.notifyViewChanged(this);
  }

  /**
   * Ignores the bundle. It only registers this activity with whichever notifier is current, and
   * onCreate has made that notifier injector.
   */
  private void restoreInstanceState(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Codes match those used by openCamera (1), openImagePicker (2) and openFileChooser (3); any
    // other code is ignored.
    switch (requestCode) {
      case 1:
        onCameraResult(resultCode, data);
        break;
      case 2:
        onImageResult(resultCode, data);
        break;
      case 3:
        onFileResult(resultCode, data);
        break;
      default:
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration must happen while injector is the current notifier. Restoring the previous
    // notifier after super.onCreate leaves the shared notifier as it was.
    final OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
    restoreInstanceState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
    // Triggers onViewChanged, so initViews runs at the end of onCreate.
    setContentView(R.layout.activity_public_contacter_add);
  }

  public static IntentBuilder intentBuilder(Context context) {
      return new IntentBuilder(context);
  }

  @Override
  public View internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Fields are assigned even when an id is absent from the layout, in which case they are null.
    // Click listeners below are attached only to buttons that were found.
    rootLayout = finder.internalFindViewById(R.id.rootLayout);
    backButton = finder.internalFindViewById(R.id.base_id_back);
    titleView = (TextView) finder.internalFindViewById(R.id.base_id_title);
    rightButton = (ImageView) finder.internalFindViewById(R.id.base_right_btn);
    rightText = (TextView) finder.internalFindViewById(R.id.base_right_txt);
    contentInput = (EditText) finder.internalFindViewById(R.id.content);
    attachmentLayout = (LinearLayout) finder.internalFindViewById(R.id.fujian);
    noticeView = (TextView) finder.internalFindViewById(R.id.notice);
    View v_cameraBtn = finder.internalFindViewById(R.id.cameraBtn);
    View v_imageBtn = finder.internalFindViewById(R.id.imageBtn);
    View v_fileBtn = finder.internalFindViewById(R.id.fileBtn);
    // The platform id button1 is the submit button and calls commit.
    View v_button1 = finder.internalFindViewById(android.R.id.button1);

    if (v_cameraBtn != null) {
      v_cameraBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onCameraClick(view);
        }
      });
    }
    if (v_imageBtn != null) {
      v_imageBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onImageClick(view);
        }
      });
    }
    if (v_fileBtn != null) {
      v_fileBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onFileClick(view);
        }
      });
    }
    if (v_button1 != null) {
      v_button1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          commit(view);
        }
      });
    }
    // Called last because initViews uses the fields bound above.
    initViews();
  }

  public static class IntentBuilder extends ActivityIntentBuilder {
      private Fragment fragment;
      private androidx.fragment.app.Fragment supportFragment;

      public IntentBuilder(Context context) {
        super(context, PublicContacterAddActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Prefers a support fragment, then a platform fragment, then an activity, so the result
      // returns to whichever caller was set. With a plain context the activity starts without a
      // result.
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else if (context instanceof Activity) {
        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }
  }
}
