/*
 * Process-wide setup and event hub. In the main process, onCreate registers for EventBus events
 * and validation annotations. It starts the SDKs and restores the saved user only once consent is
 * stored, or later when PrivacyAuthorizationEvent arrives from the splash screen. Restoring a user
 * posts LoginEvent, which starts push, loads the role, uploads the push channel and starts contact
 * sync. Users and channel ids are shared through the static AppGlobal fields. A version check
 * replies with NewVersionEvent, and downloadNewVersion fetches and installs the package behind a
 * progress dialog.
 */
package com.ixrirel.judicialcontacts.application;

import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.future.download.DownloadFuture;
import com.android.agnetty.utils.LogUtil;
import com.android.agnetty.utils.StorageUtil;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushNotificationBuilder;
import com.baidu.android.pushservice.PushSettings;
import com.huawei.hms.maps.MapsInitializer;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.NewVersionInfo;
import com.ixrirel.judicialcontacts.pojo.User;
import com.ixrirel.judicialcontacts.pojo.event.BaiDuPushBindEvent;
import com.ixrirel.judicialcontacts.pojo.event.LoginEvent;
import com.ixrirel.judicialcontacts.pojo.event.LogoutEvent;
import com.ixrirel.judicialcontacts.pojo.event.NewVersionEvent;
import com.ixrirel.judicialcontacts.pojo.event.PrivacyAuthorizationEvent;
import com.ixrirel.judicialcontacts.pojo.event.RequestCheckVersion;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.validation.OptionalEmail;
import com.ixrirel.judicialcontacts.ui.validation.OptionalPhone;
import com.ixrirel.judicialcontacts.ui.validation.Phone;
import com.ixrirel.judicialcontacts.wxapi.WXEntryActivity;
import com.mobsandgeeks.saripaar.Validator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.common.AppUtils;
import app.common.DensityUtils;
import app.common.GsonUtils;
import app.common.PreferenceUtil;
import push.AppNotificationBuilder;
import startup.StartupManager;
import app.sync.SafePublicContactsSync;

public class AppApplication extends Application {

  /**
   * Static guard so initSdks runs at most once per process, whether it is reached from onCreate or
   * from the consent event.
   */
  private static boolean sdkInitialized;

  /**
   * Set in onCreate; getAppContext returns null before that.
   */
  private static AppApplication instance;

  /**
   * The channel id may arrive before or after login. This handler and the login handler both
   * upload only when a user and a channel id are both present, so either order ends in one upload.
   */
  @Subscribe
  public void onEvent(BaiDuPushBindEvent event) {
    if (AppGlobal.mUser == null) {
      return;
    }
    if (AppGlobal.mBaiDuChannelId != null) {
      PushManager.listTags(getApplicationContext());
      LogUtil.d("listTags onEvent BaiDuPushBindEvent");
      uploadPushChannel();
    }
  }

  @Subscribe
  public void onEvent(LoginEvent event) {
    if (AppGlobal.mUser == null) {
      return;
    }
    if (!PushManager.isPushEnabled(getApplicationContext())) {
      initPush();
    }

    // The role is loaded only when it is missing, so logins with a known role skip the call.
    if (AppGlobal.mUser.mRole == null) {
      AppGlobal.mUser.loadUserRole(this);
    }
    if (AppGlobal.mBaiDuChannelId != null) {
      uploadPushChannel();
    }
    startSync();
  }

  /**
   * With no user this does nothing, so a repeated logout is harmless. Saving "" makes
   * loadSavedUser return early on the next start.
   */
  @Subscribe
  public void onEvent(LogoutEvent event) {
    if (AppGlobal.mUser != null) {
      AppGlobal.mUser = null;
      PreferenceUtil.saveUser(this, "");
      PushManager.stopWork(this);
    }
  }

  @Subscribe
  public void onEvent(PrivacyAuthorizationEvent event) {
    initSdks();
    loadSavedUser();
  }

  /**
   * Sends the installed version name to the server. Status 0 is forwarded with the server message,
   * and status 1 also attaches the first result as NewVersionInfo. Any other status posts no
   * event. A network failure posts status 0 with a retry message.
   */
  @Subscribe
  public void onEvent(RequestCheckVersion event) {
    String version = AppUtils.getVersionName(this);
    AppRequest request = new AppRequest.Build(this, "Pub/Version.ashx")
        .addParam("Number", version)
        .addParam("Type", "3")
        .addParam("AppCode", "1")
        .create();
    new HttpFormFuture.Builder(this)
        .setData(request)
        .setListener(new AgnettyFutureListener() {
          @Override
          public void onStart(AgnettyResult result) {
          }

          @Override
          public void onComplete(AgnettyResult result) {
            AppResponse response = (AppResponse) result.getAttach();
            if (response.Status == 0) {
              EventBus.getDefault().post(new NewVersionEvent(response.Status, response.Message));
            } else if (response.Status == 1) {
              NewVersionInfo versionInfo = response.resultsToList(NewVersionInfo.class).get(0);
              NewVersionEvent event = new NewVersionEvent(response.Status, response.Message);
              event.versionInfo = versionInfo;
              EventBus.getDefault().post(event);
            }
          }

          @Override
          public void onException(AgnettyResult result) {
            EventBus.getDefault().post(new NewVersionEvent(0, "网络异常，请重试"));
          }
        })
        .execute();
  }

  /**
   * The stored value is a JSON list whose first element is the user. Any failure, whether a parse
   * error or an empty list, wipes the stored value so the next start does not retry it. LoginEvent
   * is delivered on this thread, so its setup runs before this method returns.
   */
  private void loadSavedUser() {
    String savedUser = PreferenceUtil.getSavedUser(this);
    if (TextUtils.isEmpty(savedUser)) {
      return;
    }
    LogUtil.d(savedUser);
    try {
      AppGlobal.mUser = GsonUtils.fromJsonList(savedUser, User.class).get(0);
      EventBus.getDefault().post(new LoginEvent());
    } catch (Exception e) {
      PreferenceUtil.saveUser(this, "");
    }
  }

  public static Context getAppContext() {
    return instance;
  }

  /**
   * Starts push with the api_key meta-data. Notifications clear when tapped and use the default
   * sound, vibration and lights.
   */
  private void initPush() {
    PushSettings.enableDebugMode(false);
    PushManager.startWork(getApplicationContext(), 0, AppUtils.getMetaData(this, "api_key"));
    PushNotificationBuilder builder = new AppNotificationBuilder();
    builder.setStatusbarIcon(R.mipmap.notification_icon);
    builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
    builder.setNotificationDefaults(Notification.DEFAULT_ALL);
    PushManager.setDefaultNotificationBuilder(getApplicationContext(), builder);
  }

  private void initSdks() {
    if (sdkInitialized) {
      return;
    }
    sdkInitialized = true;
    MapsInitializer.initialize(this);
    initPush();
    WXEntryActivity.registerApp(this, "YOUR_WECHAT_APP_ID");
  }

  /**
   * The upload is not awaited: no listener is set, so its result and errors are ignored.
   */
  private void uploadPushChannel() {
    AppRequest request = new AppRequest.Build(this, "Push/UserChannel.ashx")
        .addParam("ChannelID", AppGlobal.mBaiDuChannelId)
        .create();
    new HttpFormFuture.Builder(this)
        .setData(request)
        .execute();
  }

  private void startSync() {
    SafePublicContactsSync.getInstance(this).syncContactCategories();
  }

  /**
   * Downloads to a file name derived from the URL and installs it on completion; the dialog closes
   * on success or failure. A cancel button is added only when Levels is above 0. Otherwise the
   * dialog cannot be closed until the download ends.
   */
  public void downloadNewVersion(final Context context, final NewVersionInfo versionInfo) {
    final ProgressDialog pd = new ProgressDialog(context);
    pd.setTitle("软件版本更新");
    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pd.setCancelable(false);
    pd.setCanceledOnTouchOutside(false);

    final String path = StorageUtil.getFilePath(context, AppUtils.getSafeFileName(versionInfo.Url));
    DownloadFuture future = new DownloadFuture.Builder(context)
        .setUrl(versionInfo.Url)
        .setDownloadMode(0)
        .setPath(path)
        .setListener(new AgnettyFutureListener() {
          @Override
          public void onException(AgnettyResult result) {
            super.onException(result);
            pd.cancel();
          }

          @Override
          public void onComplete(AgnettyResult result) {
            super.onComplete(result);
            AppUtils.installApk(context, path);
            pd.cancel();
          }

          @Override
          public void onProgress(AgnettyResult result) {
            pd.setProgress(result.getProgress());
          }
        })
        .create();
    // The download starts before the dialog is shown; progress updates move the horizontal bar.
    future.execute();
    if (versionInfo.Levels > 0) {
      pd.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), (dialog, which) -> {
        future.cancel();
        dialog.cancel();
      });
    }
    pd.show();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    // Registration and SDK setup run only when the process name equals the package name.
    // StartupManager is initialised in every process.
    final String curProName = AppUtils.getProcessName(this);
    // Only initialise in the main process
    if (curProName != null && curProName.equals(getPackageName())) {
      EventBus.getDefault().register(this);

      DensityUtils.init(this);

      Validator.registerAnnotation(OptionalEmail.class);
      Validator.registerAnnotation(OptionalPhone.class);
      Validator.registerAnnotation(Phone.class);

      if (PreferenceUtil.isPrivacyAgreed(this)) {
        initSdks();
        loadSavedUser();
      }
    }
    StartupManager.getInstance().init(getApplicationContext());
  }
}
