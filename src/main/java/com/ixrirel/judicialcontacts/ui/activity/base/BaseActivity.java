/*
 * Base screen that gives subclasses swipe-back navigation, a loading dialog, a relogin prompt and
 * a form submit helper. onCreate configures the BGASwipeBackHelper before super.onCreate and
 * creates a single LogoutSubscriber. In onResume a null AppGlobal.mUser shows the relogin dialog;
 * otherwise the subscriber is registered with the default EventBus. onPause unregisters it, so a
 * LogoutEvent reaches this screen only while it is resumed with a user set. submit runs an
 * HttpFormFuture, shows loading on start, hides it on completion or failure, and runs the success
 * callback only for Status 0.
 */
package com.ixrirel.judicialcontacts.ui.activity.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import app.common.AppUtils;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.DatabaseHelper;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.event.LogoutEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.LoginActivity_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {
    protected BGASwipeBackHelper mSwipeBackHelper;
    private ProgressDialog progressDialog;
    private AlertDialog reloginDialog;
    private DatabaseHelper databaseHelper = null;
    private LogoutSubscriber logoutSubscriber;

    private void navigateToLogin() {
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task, so back cannot return to
        // the screens that were open before.
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    private void initSwipeBack() {
        // This activity is passed twice: once as the host whose layout slides, and once as the
        // Delegate that receives the swipe callbacks below.
        mSwipeBackHelper = new BGASwipeBackHelper(this, this);
        this.mSwipeBackHelper.setSwipeBackEnable(true);
        this.mSwipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        this.mSwipeBackHelper.setIsWeChatStyle(false);
        this.mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
        this.mSwipeBackHelper.setIsNeedShowShadow(true);
        this.mSwipeBackHelper.setIsShadowAlphaGradient(true);
        this.mSwipeBackHelper.setSwipeBackThreshold(0.3f);
        this.mSwipeBackHelper.setIsNavigationBarOverlap(false);
    }

    public void dismissLoading() {
        // Calling this with no dialog open does nothing. Clearing the field lets showLoading
        // create a new dialog next time.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    @Override
    public void onSwipeBackLayoutExecuted() {
        mSwipeBackHelper.swipeBackward();
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    @Override
    public void onSwipeBackLayoutSlide(float moveFraction) {
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press during a slide is ignored; otherwise the helper, not super.onBackPressed,
        // closes the screen.
        if (this.mSwipeBackHelper.isSliding()) {
            return;
        }
        this.mSwipeBackHelper.backward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.initSwipeBack();
        super.onCreate(savedInstanceState);
        // A single instance per activity, so onResume and onPause register and unregister the same
        // object.
        this.logoutSubscriber = new LogoutSubscriber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens only when a helper was obtained, and the field is then cleared.
        if (this.databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            this.databaseHelper = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this.logoutSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null user means there is no session, so the prompt is shown and the logout subscriber
        // stays unregistered.
        if (AppGlobal.mUser == null) {
            this.showReloginDialog();
        } else {
            EventBus.getDefault().register(this.logoutSubscriber);
        }

    }

    public void showLoading() {
        // A new dialog is created only when none exists or the old one is no longer showing, so
        // repeated calls while loading do not stack dialogs.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = AppUtils.showProgressDialog(this, R.string.wait_loading);
        }

    }

    public void showReloginDialog() {
        // The field is never reset, so once the dialog exists, later calls, including those from
        // LogoutEvent, return without showing a second one.
        if (this.reloginDialog != null) {
            return;
        }
        // The dialog cannot be cancelled, so its only button, which opens the login screen, is the
        // way out.
        this.reloginDialog = (new AlertDialog.Builder(this)).setTitle(R.string.notice).setMessage(R.string.relogin_message).setCancelable(false).setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.navigateToLogin();
            }
        }).show();
    }

    public void showToast(String message) {
        AppUtils.showToast(this, message);
    }

    /**
     * 提交表单请求：请求期间显示加载框；Status 0 时执行 onSuccess，否则提示服务器的 Message，
     * 网络异常时提示检查网络。
     */
    protected void submit(AppRequest request, Runnable onSuccess) {
        new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {
            @Override
            public void onStart(AgnettyResult result) {
                showLoading();
            }

            @Override
            public void onComplete(AgnettyResult result) {
                // Loading is dismissed before the Status check, so it closes on both success and a
                // server error.
                dismissLoading();
                AppResponse response = (AppResponse) result.getAttach();
                if (response.Status == 0) {
                    onSuccess.run();
                } else {
                    showToast(response.Message);
                }
            }

            @Override
            public void onException(AgnettyResult result) {
                dismissLoading();
                showToast("请检查网络");
            }
        }).execute();
    }

    public class LogoutSubscriber {
        /**
         * ThreadMode.MAIN delivers the event on the main thread, which lets the dialog be shown
         * here even if the event was posted from another thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LogoutEvent event) {
            BaseActivity.this.showReloginDialog();
        }
    }
}
