/*
 * Splash screen that asks for privacy consent once, then counts down and opens either the login
 * screen or the contact categories. onCreate reads the stored consent flag. If consent is already
 * stored, the countdown starts at once. Otherwise a dialog that cannot be dismissed is shown, and
 * only its agree button starts the countdown. Each tick is a message with what == 1 that
 * CountdownHandler re-sends to itself every second until the count runs out.
 */
package com.ixrirel.judicialcontacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.event.PrivacyAuthorizationEvent;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;
import com.ixrirel.judicialcontacts.ui.activity.common.WebActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;

import org.greenrobot.eventbus.EventBus;

import app.common.PreferenceUtil;

public class MainActivity extends AppCompatActivity {

  private TextView countdownView;

  private CountdownHandler countdownHandler;

  /**
   * The countdown starts at this value. With 0, the first tick takes it to -1, so the activity
   * navigates on the first message with no wait. With 3, the screen would show "2S", "1S" and "0S"
   * one second apart and navigate on the 0 tick.
   */
  private int remainingSeconds = 0;

  /**
   * Created in onCreate on the main thread, so its messages run on the main looper and may touch
   * views.
   */
  private class CountdownHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The isFinishing check stops ticks that are still queued after finish() from opening
      // another screen.
      if (msg.what == 1 && !isFinishing()) {
        remainingSeconds--;

        if (countdownView != null && remainingSeconds >= 0) {
          countdownView.setText(String.format("%dS", remainingSeconds));
        }
        if (remainingSeconds > 0) {
          sendEmptyMessageDelayed(1, 1000);
        } else {
          // AppGlobal.mUser is filled by AppApplication.loadSavedUser when a stored user parses.
          if (AppGlobal.mUser == null) {
            LoginActivity_.intentBuilder(MainActivity.this).start();
          } else {
            PublicContactsCategoryActivity_.createIntentBuilder(MainActivity.this).start();
          }
          // Finishing keeps the splash off the back stack.
          finish();
        }
      }
    }
  }

  /**
   * Shows the current value and then queues a tick with no delay; that tick does the first
   * decrement.
   */
  private void updateCountdown() {
    if (countdownView != null) {
      countdownView.setText(String.format("%dS", remainingSeconds));
    }
    countdownHandler.sendEmptyMessage(1);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    countdownView = findViewById(R.id.text1);

    countdownHandler = new CountdownHandler();

    if (PreferenceUtil.isPrivacyAgreed(this)) {
      updateCountdown();
    } else {
      showAgreementDialog();
    }
  }

  /**
   * Consent is stored first so later launches skip the dialog. The event is posted before the
   * countdown starts; because the default EventBus mode delivers on the posting thread,
   * AppApplication restores any saved user before the handler checks mUser.
   */
  private void onAgreeClicked(DialogInterface dialog, int whichButton) {
    dialog.dismiss();
    PreferenceUtil.setPrivacyAgreed(this);
    EventBus.getDefault().post(new PrivacyAuthorizationEvent());
    updateCountdown();
  }

  /**
   * Nothing is stored here, so the dialog appears again on the next launch.
   */
  private void onDisagreeClicked(DialogInterface dialog, int whichButton) {
    finish();
  }

  private void showAgreementDialog() {
    // Setting cancelable to false means back or an outside touch cannot dismiss the dialog without
    // a choice.
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setView(R.layout.dialog_user_agreement)
        .setCancelable(false)
        .setPositiveButton("同意",
            (dialog, which) -> onAgreeClicked(dialog, which))
        .setNegativeButton("不同意",
            (dialog, which) -> onDisagreeClicked(dialog, which));
    AlertDialog dialog = builder.create();
    dialog.show();

    // The dialog's views exist only after show(), so this lookup has to follow it.
    final TextView text = dialog.findViewById(R.id.text);
    // Setting a movement method turns the TextView's text into a Spannable, which makes the cast
    // below hold.
    text.setMovementMethod(LinkMovementMethod.getInstance());
    CharSequence agreementText = text.getText();
    Spannable spannable = (Spannable) text.getText();
    URLSpan[] spans = spannable.getSpans(0, agreementText.length(), URLSpan.class);
    // The copy has all spans cleared, so the original URLSpans no longer open links outside the
    // app; only the replacement spans react to taps.
    SpannableStringBuilder ssb = new SpannableStringBuilder(agreementText);
    ssb.clearSpans();
    // Replace the URL spans with clickable spans that open the in-app web view
    for (final URLSpan span : spans) {
      ClickableSpan clickable = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          WebActivity_.builder(MainActivity.this).setUrl(span.getURL()).start();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          if (ds != null) {
            ds.setUnderlineText(false);
          }
        }
      };
      // The offsets come from the original text; they still fit because the copy has the same
      // characters.
      ssb.setSpan(clickable,
          spannable.getSpanStart(span),
          spannable.getSpanEnd(span),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    text.setText(ssb);
  }
}
