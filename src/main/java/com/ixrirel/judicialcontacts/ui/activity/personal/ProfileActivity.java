/*
 * Shows the signed-in user's profile, fetched from the server, as read-only text. initViews sets
 * the title and starts loadProfile. A successful reply stores the first Profile, and showProfile
 * copies its fields into the bound text views, hiding the web-name and code-name rows when those
 * values are empty. A failure, whether a non-zero status or a network error, shows a toast and
 * closes the screen.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.Profile;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.AppUtils;

import java.util.List;

public class ProfileActivity extends BaseActivity {

    TextView nameView;
    TextView idCardView;
    TextView mobileView;
    TextView webNameView;
    TextView codeNameView;
    TextView userCodeView;
    TextView scoreView;

    /**
     * Set only by a successful load; showProfile relies on it being non-null.
     */
    private Profile profile;

    private void loadProfile()
    {
        final AppRequest request = new AppRequest.Build(this,"User/Des.ashx").create();
        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onStart(AgnettyResult agnettyResult) {
                showLoading();
            }

            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                dismissLoading();
                AppResponse response = (AppResponse) agnettyResult.getAttach();
                if (response.Status == 0) {
                    List<Profile> profiles = response.resultsToList(Profile.class);
                    // Only the first record of the result list is shown.
                    profile = profiles.get(0);
                    showProfile();
                }
                else
                {
                    // A non-zero status shows the server's message and closes the screen.
                    AppUtils.showToast(ProfileActivity.this,response.Message);
                    finish();
                }
            }

            @Override
            public void onException(AgnettyResult agnettyResult) {
                AppUtils.showToast(ProfileActivity.this,R.string.load_fail);
                dismissLoading();
                finish();
            }
        }).execute();
    }

    private void showProfile()
    {
        nameView.setText(profile.Name);
        idCardView.setText(profile.Card);
        mobileView.setText(profile.Mobile);
        webNameView.setText(profile.WebName);
        // CodeName is used as a label, so a full-width colon is appended; the value shown beside
        // it is UserCode.
        codeNameView.setText(profile.CodeName+"：");
        userCodeView.setText(profile.UserCode);
        // Concatenating with an empty string turns YPrice1 into text, whereas passing a bare int
        // to setText would look it up as a string resource id instead.
        scoreView.setText(""+profile.YPrice1);

        // hide the whole row when the value is missing
        if (TextUtils.isEmpty(profile.WebName))
            ((View)webNameView.getParent()).setVisibility(View.GONE);
        // The direct parent view is hidden, along with any sibling views it contains.
        if (TextUtils.isEmpty(profile.CodeName))
            ((View)codeNameView.getParent()).setVisibility(View.GONE);
    }

    View backView;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;

    void initViews()
    {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("个人信息");

        loadProfile();
    }
}
