/*
 * Covers the task list and the screens its rows open: adding contact information with attachments,
 * and the invite screen that saves and shares its QR picture. Tests log in, start screens through
 * JobTest, answer started activities with receiveResult and poll with waitFor. Attachments come
 * from AuthJobsTest.Gallery or from sized files in the cache directory. For WeChat sharing,
 * fakeWeChat returns a list that collects each request the app sends, and weChatReplies answers
 * with a code. A completed task only shows after the list reloads, which one test triggers by
 * pausing and resuming through an ActivityController.
 */
package com.ixrirel.judicialcontacts.ui.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterAddActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.AuthJobsTest;
import com.ixrirel.judicialcontacts.ui.activity.personal.TuiguangActivity_;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/** The task list and the screens its tasks open: add contact information, invite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskJobsTest.FileImageDecoder.class)
public class TaskJobsTest extends JobTest {

    /** Robolectric's ImageDecoder lacks SDK 35's file variant, which MediaStore.insertImage decodes with. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Registered through the class-level Config; minSdk 34 limits this method to SDK 34 and
         * above.
         */
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source)
                throws IOException {
            // Reads the descriptor as a stream from its current position and passes it to the
            // stream variant with an 8192-byte buffer. length is not used, so the whole remaining
            // file is decoded.
            return nCreate(new FileInputStream(fd), new byte[8192], animated, source);
        }
    }

    /** The button of the task row at the position, once the list has loaded. */
    private static TextView taskButton(TaskListActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // getChildAt counts laid-out rows, so position must be a row currently on screen; the wait
        // ends once enough rows exist.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position).findViewById(R.id.button1);
    }

    @Test
    public void tasksOpenTheirScreensAndReloadOnReturn() {
        login("13800000002", "123456");
        ActivityController<TaskListActivity_> controller = control(TaskListActivity_.class, null);
        TaskListActivity_ tasks = controller.get();
        // Not verified yet: the authentication task asks for the real name first.
        taskButton(tasks, 1).performClick();
        Intent next = nextStarted(tasks);
        assertEquals(ZmxyActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("PersonalAuthEditActivity", next.getStringExtra("target"));
        taskButton(tasks, 2).performClick();
        assertEquals(TuiguangActivity_.class.getName(), nextStarted(tasks).getComponent().getClassName());

        assertTrue(taskButton(tasks, 0).isEnabled());
        taskButton(tasks, 0).performClick();
        PublicContacterAddActivity_ add = start(PublicContacterAddActivity_.class, nextStarted(tasks));
        ((EditText) add.findViewById(R.id.content)).setText("东城区人民法院 010-55509999");
        add.findViewById(android.R.id.button1).performClick();
        waitFor(add::isFinishing);
        // Pausing and resuming reloads the list, after which the finished contact task shows
        // disabled with the completed text.
        controller.pause().resume();
        waitFor(() -> !taskButton(tasks, 0).isEnabled());
        assertEquals("已完成", taskButton(tasks, 0).getText().toString());
    }

    /** Picks the file through the file chooser, as the person would. */
    private static void attach(PublicContacterAddActivity_ add, File file) {
        add.findViewById(R.id.fileBtn).performClick();
        // The chooser's intent is answered with a file URI rather than a content URI.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File file(String name, long size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly size bytes without writing any content; only the
            // size matters to the attachment checks.
            out.setLength(size);
        }
        return file;
    }

    private static PublicContacterAddActivity_ addScreen() {
        loginMember();
        // The media-read permission is granted before the screen starts, and the notice text
        // appearing marks the screen's load as done.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PublicContacterAddActivity_ add = start(PublicContacterAddActivity_.class, new Intent());
        TextView notice = add.findViewById(R.id.notice);
        waitFor(() -> notice.getText().length() > 0);
        return add;
    }

    @Test
    public void contactInformationIsUploadedWithItsAttachments() throws Exception {
        PublicContacterAddActivity_ add = addScreen();
        // Three sources fill the rows: the gallery pick is answered with holding's URI, the camera
        // with null data and read from the inserted row, and the chooser with a 2000-byte PDF.
        Uri photo = AuthJobsTest.Gallery.holding("card.jpg", 30, 20, 0);
        add.findViewById(R.id.imageBtn).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.cameraBtn).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, null);
        attach(add, file("list.pdf", 2000));
        assertEquals(3, ((LinearLayout) add.findViewById(R.id.fujian)).getChildCount());
        // No note: the server takes it for the attachments alone, which the multipart request carried.
        add.findViewById(android.R.id.button1).performClick();
        waitFor(add::isFinishing);
        // The screen sets RESULT_OK for its caller as it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void attachmentsAreLimitedAndRemovableAndSomethingIsRequired() throws Exception {
        PublicContacterAddActivity_ add = addScreen();
        // With neither note nor attachment, submitting only shows a toast.
        add.findViewById(android.R.id.button1).performClick();
        assertEquals("请填写内容或添加附件！", ShadowToast.getTextOfLatestToast());

        LinearLayout rows = add.findViewById(R.id.fujian);
        // 5 * 1024 * 1024 + 1 is 5,242,881 bytes, one over the limit, so no row is added. The five
        // files at exactly 5,242,880 bytes are all accepted, so the limit includes its bound.
        attach(add, file("big.pdf", 5 * 1024 * 1024 + 1));
        assertEquals("单个文件大小不能超过5M", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getChildCount());
        for (int i = 0; i < 5; i++) {
            attach(add, file(i + ".jpg", 5 * 1024 * 1024));
        }
        // Once five rows exist, a sixth attachment from any button, here the camera, is refused.
        add.findViewById(R.id.cameraBtn).performClick();
        assertEquals("最多添加5个附件", ShadowToast.getTextOfLatestToast());
        // Clicking a row's image removes that row: 1.jpg goes, and 2.jpg moves up into index 1.
        rows.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(4, rows.getChildCount());
        assertEquals("2.jpg", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertFalse(add.isFinishing());
    }

    private static TuiguangActivity_ inviteScreen() {
        loginMember();
        TuiguangActivity_ invite = start(TuiguangActivity_.class, new Intent());
        TextView text = invite.findViewById(R.id.tuiguangTxt);
        waitFor(() -> text.getText().length() > 0);
        return invite;
    }

    private static void shareTo(TuiguangActivity_ invite, int row) {
        invite.findViewById(R.id.shareBtn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
    }

    @Test
    public void inviteIsSavedAndSharedThenReported() throws Exception {
        List<BaseReq> sent = fakeWeChat();
        TuiguangActivity_ invite = inviteScreen();
        ImageView qr = invite.findViewById(R.id.qrCode);
        // The server's picture, fitted to the view, replaces the 48 px placeholder.
        waitFor(() -> qr.getDrawable().getIntrinsicWidth() == qr.getWidth());

        // Saving writes the picture and broadcasts a media scan for it. The last broadcast names
        // the written file, which must not be empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite.findViewById(R.id.savePhoto).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        shareTo(invite, 1);
        // Row 1 of the share dialog sends a request with the timeline scene, captured in the
        // fakeWeChat list.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("司法通讯录", req.message.title);
        // A reply of 0 shows the success toast and reports the share. The points dialog arrives
        // later, so the wait checks that the latest dialog is an AlertDialog and is showing.
        weChatReplies(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("分享成功，获得5积分", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void failedShareIsNotReported() throws Exception {
        fakeWeChat();
        TuiguangActivity_ invite = inviteScreen();
        shareTo(invite, 0);
        // Row 0 is the other share target; a reply of -2 shows only the failure toast.
        weChatReplies(-2);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Reported, the share would complete the friend task.
        TaskListActivity_ tasks = start(TaskListActivity_.class, new Intent());
        // Row 2 is the invite task, and it is still enabled after the failed share.
        assertTrue(taskButton(tasks, 2).isEnabled());
    }
}
