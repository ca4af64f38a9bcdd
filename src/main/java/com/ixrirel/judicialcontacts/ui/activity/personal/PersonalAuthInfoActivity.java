/*
 * Shows the signed-in user's verification status and code picture, taken either from an AuthInfo
 * passed in by the caller or fetched from the server. initViews is the entry point once the
 * subclass has bound the views. It renders a passed-in record directly; otherwise it calls
 * loadAuthInfo, whose success path stores the first result in authInfo and renders it through
 * showAuthInfo. The edit button hands the current record to the edit screen, and a RESULT_OK
 * return from that screen triggers a fresh load.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.bumptech.glide.Glide;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.AuthInfo;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import app.common.AppUtils;

import java.util.List;

public class PersonalAuthInfoActivity extends BaseActivity {

    TextView statusText;
    ImageView codePicView;

    /**
     * Set from the "authItem" extra before initViews runs, or replaced by the first record of a
     * server response. It stays null until one of these happens, and while it is null showAuthInfo
     * draws nothing.
     */
    AuthInfo authInfo;

    View backView;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;

    private void showAuthInfo()
    {
        if (authInfo == null)
            return;

        // The reason suffix appears only when StatWhy has text. With StatWhy empty, the label is
        // just the red status name followed by an empty grey part.
        String whyText = TextUtils.isEmpty(authInfo.StatWhy) ? "" : "（原因："+authInfo.StatWhy+"）";
        String html = "<font color='#ff0000'>"+authInfo.StatName+"</font><font color='#999999'>"+whyText+"</font>";

        statusText.setText(Html.fromHtml(html));
        // Glide shows the loading icon while the picture downloads and the empty icon if it fails
        // to load.
        Glide.with(this).load(authInfo.UserCodePic).placeholder(R.drawable.app_loading_icon).error(R.drawable.app_null_icon).into(codePicView);
    }

    private void loadAuthInfo()
    {
        final AppRequest request = new AppRequest.Build(this,"User/NewInfo.ashx").create();
        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onStart(AgnettyResult agnettyResult) {
                showLoading();
            }

            @Override
            public void onComplete(AgnettyResult agnettyResult) {
                dismissLoading();
                AppResponse response = (AppResponse) agnettyResult.getAttach();
                if (response.Status == 0)
                {
                    // A successful reply with no results means the user has no verification
                    // record. In that case authInfo is left unchanged and only the status label is
                    // replaced.
                    if (TextUtils.isEmpty(response.Results))
                    {
                        statusText.setText(Html.fromHtml("<font color='red'>未认证</font>"));
                    }
                    else {
                        List<AuthInfo> authInfos = response.resultsToList(AuthInfo.class);
                        // Only the first record of the returned list is used.
                        authInfo = authInfos.get(0);

                        // keep the cached user's auth state in sync with the server
                        if (authInfo.Stat != AppGlobal.mUser.Stat)
                        {
                            AppGlobal.mUser.Stat = authInfo.Stat;
                            AppGlobal.mUser.save(PersonalAuthInfoActivity.this);
                        }
                        showAuthInfo();
                    }
                }
                else
                    AppUtils.showToast(PersonalAuthInfoActivity.this,response.Message);
            }

            @Override
            public void onException(AgnettyResult agnettyResult) {
                // A network failure closes the screen after the toast, since there is nothing to
                // show.
                AppUtils.showToast(PersonalAuthInfoActivity.this,R.string.load_fail);
                dismissLoading();
                finish();
            }
        }).execute();
    }

    void onEditClick(View view)
    {
        Intent data = new Intent(this, PersonalAuthEditActivity_.class);
        // Passes the current record, which may still be null if no load has produced one. Request
        // code 1 is the code the subclass's onActivityResult routes back to onEditResult.
        data.putExtra("authItem",authInfo);
        startActivityForResult(data,1);
    }

    void onEditResult(int result, Intent data)
    {
        // Any other result code, such as a cancelled edit, keeps the record already on screen.
        if (result == Activity.RESULT_OK)
            loadAuthInfo();
    }

    void initViews()
    {
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("认证信息");

        // A record passed through the intent is shown without a network round trip.
        if (authInfo == null)
            loadAuthInfo();
        else
            showAuthInfo();
    }
}
