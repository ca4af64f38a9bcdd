/*
 * All state is static so that the share call and the activity instance WeChat starts later can
 * meet. registerApp has to run first, share remembers the scene, and the entry activity hands
 * WeChat's reply to the listener and then closes itself.
 */
package com.ixrirel.judicialcontacts.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity (<package>.wxapi.WXEntryActivity) with its reply to a share. The static
 * side registers the app and shares web pages; the reply goes to the one result listener with the
 * scene of the last share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface ResultListener {
        void onResult(int errorCode, int shareType);
    }

    private static IWXAPI api;
    private static ResultListener resultListener;
    private static int lastShareType;

    public static void registerApp(Context context, String appId) {
        // The application context is kept so that the static field does not hold an activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    /**
     * shareType is the WeChat scene (SendMessageToWX.Req.WXSceneSession, WXSceneTimeline, ...). The
     * thumbnail is scaled down to keep it under WeChat's size limit.
     */
    public static void share(String url, String title, String text, Bitmap bitmap, int shareType) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = text;
        // The thumbnail is always stretched to exactly 120x120, whatever its aspect ratio.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time keeps each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = shareType;
        // Each share overwrites this value, so a reply is reported with the scene of the most
        // recent share.
        lastShareType = shareType;
        api.sendReq(req);
    }

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!api.handleIntent(getIntent(), this)) {
            // An intent the SDK cannot handle closes the activity straight away.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the intent keeps getIntent in line with the reply being handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resultListener != null) {
            // errCode is passed through unchanged; BaseResp.ErrCode.ERR_OK, which is 0, means
            // success.
            resultListener.onResult(resp.errCode, lastShareType);
        }
        finish();
    }
}
