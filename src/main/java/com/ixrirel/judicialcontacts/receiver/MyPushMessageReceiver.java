/*
 * Receives the push service's callbacks and logs each one with the TAG prefix. A successful bind
 * stores the push user and channel ids in AppGlobal and announces them with BaiDuPushBindEvent. An
 * arriving notification posts NewMessageEvent. The message, notification-arrived and
 * notification-clicked callbacks also parse their custom-content JSON and read its "mykey" entry;
 * malformed JSON only prints a stack trace. The tag and unbind callbacks only log.
 */
package com.ixrirel.judicialcontacts.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.android.agnetty.utils.LogUtil;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.event.BaiDuPushBindEvent;
import com.ixrirel.judicialcontacts.pojo.event.NewMessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

    /** TAG to Log */
    public static final String TAG = "MyPushMessageReceiver";

    /**
     * Only errorCode 0 changes state; any other code is just logged.
     */
    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;

        LogUtil.d(TAG + responseString);
        if (errorCode == 0) {// 绑定成功
            // The ids are stored before the event is posted, so subscribers reading AppGlobal on
            // receipt already see the new values.
            AppGlobal.mBaiDuUserId = userId;
            AppGlobal.mBaiDuChannelId = channelId;
            EventBus.getDefault().post(new BaiDuPushBindEvent());
        }
    }

    /**
     * Logs the result only; no state or events change.
     */
    @Override
    public void onDelTags(Context context, int errorCode, List successTags, List failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
        LogUtil.d(TAG + responseString);
    }

    /**
     * Logs the result only.
     */
    @Override
    public void onListTags(Context context, int errorCode, List tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        LogUtil.d(TAG + responseString);
    }

    /**
     * Posts no event; it only logs and inspects the custom content.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString, int messageId, int messageType) {
        String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
        LogUtil.d(TAG + messageString);

        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            // TextUtils.isEmpty is true for null and for "", so the JSONObject constructor is
            // never handed either.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                // isNull is true both when the key is absent and when it maps to JSON null, so
                // getString, which throws on a missing key, is reached only for a real value.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event is posted before any parsing, so it fires even when the custom content is
     * malformed or empty.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" " + "customContent=" + customContent;
        LogUtil.d(TAG + notifyString);

        EventBus.getDefault().post(new NewMessageEvent());

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike onNotificationArrived, posts no event on a click; it only logs and parses the custom
     * content.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContent) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContent;
        LogUtil.d(TAG + notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the result only.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List successTags, List failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
        LogUtil.d(TAG + responseString);
    }

    /**
     * Logs only; the ids that onBind stored stay in AppGlobal.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        LogUtil.d(TAG + responseString);
    }

}
