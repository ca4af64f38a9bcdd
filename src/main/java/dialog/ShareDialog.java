/*
 * Lists two share targets and hands the caller both the tapped row and that row's WeChat scene.
 */
package dialog;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * The share targets: WeChat friends and Moments. A tap reports the row and its WeChat scene.
 */
public class ShareDialog extends ListPickerDialog {

    public interface ShareCallback {
        void onShare(int position, int shareType);
    }

    private static final String[] TARGETS = {"微信好友", "微信朋友圈"};
    /**
     * SCENES[i] belongs to TARGETS[i], so both arrays must keep the same order and length. For
     * example, row 1 reports WXSceneTimeline.
     */
    private static final int[] SCENES = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};

    public ShareDialog(Context context, ShareCallback callback) {
        super(context, "分享到", TARGETS, (dialog, which) -> callback.onShare(which, SCENES[which]));
    }
}
