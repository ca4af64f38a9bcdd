/*
 * Invite screen that loads share details from the server and shows the invite text and a QR code.
 * It also saves a capture of the screen to the gallery and shares a link through WXEntryActivity.
 * initViews starts fetchShareInfo, and the response fills shareInfo, which showShareDialog needs,
 * so sharing does nothing until that request succeeds. Saving runs through a storage permission
 * request, then captureView, then saveBitmap. A successful share reported to the WXEntryActivity
 * result listener is recorded with the server by recordShare, and onDestroy clears that listener.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.StorageUtil;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppShareInfo;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.common.AppUtils;
import app.common.ImageLoader;

import dialog.ShareDialog;
import permission.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuiguangActivity extends BaseActivity {

    /**
     * Can be any view in the layout, because captureView climbs to its root and captures the whole
     * window.
     */
    View rootView;
    View backButton;
    TextView titleView;

    TextView inviteTextView;
    ImageView qrCodeView;

    /**
     * Null until fetchShareInfo gets a Status 0 response, and showShareDialog returns early while
     * it is null.
     */
    private AppShareInfo shareInfo;

    /**
     * Needs shareInfo to be set, so it is called only from the fetch callback.
     */
    private void showShareInfo() {
        inviteTextView.setText(shareInfo.FxRemark);
        ImageLoader.getInstance().loadImage(qrCodeView, shareInfo.Ewm, R.mipmap.ic_launcher);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * When permission is granted, the screen is captured and saved. A refusal only shows a toast
     * saying the storage permission is needed.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            captureView(rootView);
        } else {
            showToast("需要获取文件存储的权限，用于保存当前图片。");
        }
    }

    /**
     * Posts to User/FxIndex.ashx. On Status 0 the first element of the result array becomes
     * shareInfo and is displayed. Any other status leaves shareInfo null.
     */
    private void fetchShareInfo() {
        AppRequest req = new AppRequest.Build(this, "User/FxIndex.ashx").create();
        new HttpFormFuture.Builder(this).setData(req).setListener(new AgnettyFutureListener() {

            @Override
            public void onComplete(AgnettyResult result) {
                dismissLoading();
                AppResponse resp = (AppResponse) result.getAttach();
                if (resp.Status == 0) {
                    shareInfo = resp.resultsToArray(AppShareInfo.class)[0];
                    showShareInfo();
                }
            }
        }).execute();
    }

    /**
     * Reports a completed share, sending the share type as a decimal string, so type 1 becomes
     * "1". On Status 0, a non-empty Results text is shown as a notice.
     */
    private void recordShare(int type) {
        AppRequest req = new AppRequest.Build(this, "User/FxGet.ashx")
                .addParam("Type", "" + type).create();
        new HttpFormFuture.Builder(this).setData(req).setListener(new AgnettyFutureListener() {

            @Override
            public void onComplete(AgnettyResult result) {
                dismissLoading();
                AppResponse resp = (AppResponse) result.getAttach();
                if (resp.Status == 0) {
                    if (!TextUtils.isEmpty(resp.Results)) {
                        AppUtils.showNotice(TuiguangActivity.this, resp.Results);
                    }
                }
            }
        }).execute();
    }

    /**
     * Step one writes a JPEG at quality 100 into the app image folder. Step two inserts it into
     * MediaStore. Step three broadcasts a media scan. A null bitmap, a missing folder or a write
     * failure shows a toast and returns before steps two and three.
     */
    private void saveBitmap(Context context, Bitmap bmp) {
        String imgFolder;
        String errorMessage = "保存出错了...";
        String fName;

        if (null == bmp) {
            AppUtils.showToast(context, errorMessage);
            return;
        }
        try {
            imgFolder = StorageUtil.createFileDir(context, 6);
        } catch (Exception e) {
            e.printStackTrace();
            imgFolder = null;
        }
        if (null == imgFolder) {
            AppUtils.showToast(context, errorMessage);
            return;
        }
        File appDir = new File(imgFolder);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Naming the file by System.currentTimeMillis gives a new file for each save unless two
        // saves fall in the same millisecond.
        fName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fName);
        // try-with-resources closes the stream on every path, including the early returns in the
        // catch blocks.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            errorMessage = "文件未发现";
            AppUtils.showToast(context, errorMessage);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            AppUtils.showToast(context, errorMessage);
            e.printStackTrace();
            return;
        } catch (Exception e) {
            AppUtils.showToast(context, errorMessage);
            e.printStackTrace();
            return;
        }

        //步骤二
        try {
            // A FileNotFoundException from the MediaStore insert is only printed, and the scan
            // broadcast and success toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //步骤三
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        AppUtils.showToast(context, "保存成功");
    }

    /**
     * Enables and builds the root view's drawing cache so that getDrawingCache returns a bitmap of
     * the current screen. If it returns null, saveBitmap shows the error toast.
     */
    private void captureView(View view) {
        view = view.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        saveBitmap(this, view.getDrawingCache());
    }

    /**
     * Acts only when focus is gained, so losing focus starts no request.
     */
    void onSavePhotoFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            requestSavePermission(v);
        }
    }

    /**
     * Subscribes to the permission result. Errors from the request are printed, and no save
     * happens.
     */
    void requestSavePermission(View view) {
        new PermissionRequest(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        this::onPermissionResult,
                        throwable -> {
                            throwable.printStackTrace();
                        });
    }

    void onShareFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            showShareDialog(v);
        }
    }

    void showShareDialog(View view) {
        if (shareInfo == null) {
            return;
        }
        // Copied into final locals so the anonymous callback can use them.
        final String url = shareInfo.FxUrl;
        final String title = shareInfo.FxTitle;
        final String text = shareInfo.FxBody;
        final ShareDialog.ShareCallback callback = new ShareDialog.ShareCallback() {
            @Override
            public void onShare(int position, int shareType) {
                // Passes the launcher icon bitmap to WXEntryActivity.share together with the share
                // type picked in the dialog.
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                WXEntryActivity.share(url, title, text, bitmap, shareType);
            }
        };
        new ShareDialog(this, callback).show();

        // Registers a result listener on WXEntryActivity each time the dialog opens. The
        // isFinishing check skips the toasts once the screen is closing.
        WXEntryActivity.setResultListener(new WXEntryActivity.ResultListener() {

            @Override
            public void onResult(int errorCode, int shareType) {
                if (isFinishing()) {
                    return;
                }
                // ERR_OK records the share with the server. User cancel, auth denied and
                // unsupported show a failure toast. Any other code shows the raw code number.
                switch (errorCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        AppUtils.showToast(TuiguangActivity.this, "分享成功");
                        recordShare(shareType);
                        break;

                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        AppUtils.showToast(TuiguangActivity.this, "分享失败");
                        break;

                    default:
                        AppUtils.showToast(TuiguangActivity.this, "未知错误 errorCode：" + errorCode);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so WXEntryActivity no longer holds this activity after it is
        // destroyed.
        WXEntryActivity.setResultListener(null);
    }

    void initViews() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackClick(view));
        titleView.setText("邀请好友");

        fetchShareInfo();
    }
}
