/*
 * Drives the contact detail screen through Robolectric against the JobTest server: a logged-in
 * member opens a listed contact, answers the price dialog, then checks the filled screen, the
 * stored purchase and the result handed back. The static helpers are shared by other tests and
 * work in order. listed waits for the list sync before reading the database. open clears earlier
 * started intents. dialog forgets each dialog it returns, so the next call waits for a new one.
 * buy chains these steps for a contact not bought yet.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.task.TaskListActivity_;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.contacts.CommonContactsRepository;
import app.sync.SafePublicContactsSync;

/** The contact detail (job 1): priced, bought once, shown, and what can be done with it. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailJobsTest extends JobTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new repository over the test application's database on each call; tests use it to
     * read what the screen stored.
     */
    static CommonContactsRepository repository() throws Exception {
        return new CommonContactsRepository(app());
    }

    /** The contact as the list sync stored it after the login (no mobile or e-mail before it is bought). */
    public static PublicContacts listed(int dbId) throws Exception {
        // The stored row exists only once the sync has finished; get(0) throws when no row has
        // this db_id.
        waitFor(() -> !SafePublicContactsSync.getInstance(app()).isRunning());
        return repository().publicContactsDao.queryForEq("db_id", dbId).get(0);
    }

    public static PublicContacterActivity_ open(PublicContacts contact) {
        // The screen reads the contact from the publicContacterItem extra, the same key it later
        // uses for its result.
        Intent intent = new Intent(app(), PublicContacterActivity_.class).putExtra("publicContacterItem", contact);
        // Clearing the earlier started intents lets nextStarted see only what this screen starts.
        shadowOf(app()).clearNextStartedActivities();
        return start(PublicContacterActivity_.class, intent);
    }

    /** The dialog the screen shows (not the loading one); forgotten once taken. */
    public static AlertDialog dialog() {
        waitFor(() -> shown() != null);
        AlertDialog dialog = shown();
        // Without the reset the latest dialog would stay this one, so a later call would return it
        // at once instead of waiting for the next dialog.
        ShadowAlertDialog.reset();
        return dialog;
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers post their work to the main looper; idling runs it before the test
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the loading spinner is filtered out here; a
        // dismissed dialog also counts as none.
        return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a contact not bought yet, confirms the price and waits for the detail. */
    public static PublicContacterActivity_ buy(int dbId) throws Exception {
        PublicContacterActivity_ activity = open(listed(dbId));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The full name is filled only when the bought detail has arrived, so an empty name means
        // the screen is still loading.
        waitFor(() -> text(activity, R.id.fullName).length() > 0);
        return activity;
    }

    private static View row(PublicContacterActivity_ activity, int id) {
        // The id names the value view; its grandparent is the whole row, which is what the screen
        // hides for an empty field.
        return (View) activity.findViewById(id).getParent().getParent();
    }

    @Test
    public void boughtDetailFillsTheScreenAndIsKept() throws Exception {
        loginMember();
        // For this member db_id 106 is not bought yet: the listed copy has no mobile and the price
        // dialog appears.
        PublicContacts listed = listed(106);
        assertNull(listed.mobile);
        PublicContacterActivity_ activity = open(listed);
        AlertDialog price = dialog();
        assertEquals("查看联系人详细信息，将扣除积分5个,当前剩余积分100个", shadowOf(price).getMessage().toString());
        press(price, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(activity, R.id.fullName).length() > 0);

        assertEquals("13900000106", text(activity, R.id.mobile));
        assertEquals("010-55501031-815", text(activity, R.id.phone));
        assertEquals(View.GONE, row(activity, R.id.email).getVisibility());
        assertEquals(View.VISIBLE, row(activity, R.id.address).getVisibility());
        // The extra fields the record has become rows, in order, above the correction link.
        LinearLayout content = activity.findViewById(R.id.contentLayout);
        StringBuilder rows = new StringBuilder();
        // The first five children are the fixed rows and the last is the correction link; with the
        // eight extra rows expected below, content has 5 + 8 + 1 = 14 children and i runs from 5
        // to 12.
        for (int i = 5; i < content.getChildCount() - 1; i++) {
            rows.append(((TextView) content.getChildAt(i).findViewById(R.id.text1)).getText())
                    .append(((TextView) content.getChildAt(i).findViewById(R.id.text2)).getText()).append(' ');
        }
        assertEquals("单位：北京市第一中级人民法院 部门：民事审判第一庭 职称：审判员 邮编：100040 省/直辖市：北京市 "
                + "市：北京市 区：石景山区 办公室：305室 ", rows.toString());

        // Marked bought and kept as a common contact; the record goes back to the caller.
        PublicContacts stored = repository().publicContactsDao.queryForId(listed.uuid);
        assertEquals(1, stored.bought);
        List<CommonContacts> common = repository().commonContactsDao.queryForEq("contactsId", listed.uuid);
        assertEquals("13900000106", common.get(0).mobile);
        PublicContacts result = (PublicContacts) shadowOf(activity).getResultIntent()
                .getSerializableExtra("publicContacterItem");
        assertEquals("13900000106", result.mobile);
        assertEquals(listed.uuid, result.uuid);

        // A bought contact opens without the price: marked here, or known bought by the server (IsShow 0).
        for (PublicContacts contact : new PublicContacts[]{stored, listed}) {
            PublicContacterActivity_ again = open(contact);
            waitFor(() -> text(again, R.id.fullName).length() > 0);
            assertNull(shown());
        }
        // Both reopenings together leave a single common contact, so opening a bought contact
        // again does not duplicate it.
        assertEquals(1, repository().commonContactsDao.queryForAll().size());
    }

    @Test
    public void cancellingThePriceClosesWithoutBuying() throws Exception {
        loginMember();
        PublicContacts listed = listed(103);
        PublicContacterActivity_ activity = open(listed);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative answer finishes the screen without a purchase, so bought stays 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, repository().publicContactsDao.queryForId(listed.uuid).bought);
    }

    @Test
    public void failedRequestsCloseTheScreen() throws Exception {
        loginMember();
        PublicContacts unknown = new PublicContacts();
        unknown.dbId = 999;
        PublicContacterActivity_ activity = open(unknown);
        // No price dialog is answered here: a db_id the server does not know ends the screen with
        // the not-found toast.
        waitFor(activity::isFinishing);
        assertEquals("该联系人不存在", ShadowToast.getTextOfLatestToast());
        // Marked bought, the second open skips the price and goes straight to loading the detail,
        // which fails once the server is stopped and shows the load-error toast.
        unknown.bought = 1;
        settle();
        server.stop();
        waitFor(open(unknown)::isFinishing);
        assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewPointsOffersTheTasks() throws Exception {
        login("13800000002", "123456");
        // Four purchases by this member leave too few points for a fifth, so db_id 110 gets the
        // tasks offer after its price is confirmed.
        for (int dbId : new int[]{103, 104, 106, 107}) {
            buy(dbId);
        }
        PublicContacterActivity_ activity = open(listed(110));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog tasks = dialog();
        assertEquals("积分不足，马上去做任务，获得积分", shadowOf(tasks).getMessage().toString());
        // The screen stays open while the offer shows; only accepting it starts the task list and
        // finishes the screen.
        assertFalse(activity.isFinishing());
        press(tasks, DialogInterface.BUTTON_POSITIVE);
        assertEquals(TaskListActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactActions() throws Exception {
        loginMember();
        PublicContacterActivity_ activity = buy(103);
        activity.findViewById(R.id.callMobileBtn).performClick();
        // Robolectric only records the permission request, so the refusal is fed to the screen by
        // hand.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播打电话需要开启播号权限。", ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the same button starts the call directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.callMobileBtn).performClick();
        assertEquals("tel:13900000103", nextStarted(activity).getDataString());
        activity.findViewById(R.id.callPhoneBtn).performClick();
        assertEquals("tel:010-55501021", nextStarted(activity).getDataString());
        activity.findViewById(R.id.messageBtn).performClick();
        assertEquals("smsto:13900000103", nextStarted(activity).getDataString());
        // button1 saves the contact to the phone through an insert-or-edit intent that carries the
        // name.
        activity.findViewById(R.id.button1).performClick();
        Intent save = nextStarted(activity);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        assertEquals("王建国", save.getStringExtra("name"));
        // Without a mail app the e-mail button says so.
        shadowOf(app()).checkActivities(true);
        // The toast shows that the failed start is caught and reported instead of ending the
        // screen.
        activity.findViewById(R.id.emailBtn).performClick();
        assertEquals("手机上未找到邮件程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareGoesToWeChatAndReportsTheResult() throws Exception {
        // The requests the screen sends to WeChat collect in sent, which the test reads after the
        // share.
        List<BaseReq> sent = fakeWeChat();
        loginMember();
        PublicContacterActivity_ activity = buy(103);
        activity.findViewById(R.id.base_right_btn).performClick();
        // Item 1 of the share dialog's list is the timeline choice, as the scene checked below
        // confirms.
        dialog().getListView().performItemClick(null, 1, 1);
        waitFor(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("王建国", req.message.title);
        // The shared page lives on the test server, and thumbnail bytes are attached to the
        // message.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith(server.baseUrl()));
        assertNotNull(req.message.thumbData);

        // A reply code of -2 is reported to the person as a failed share.
        weChatReplies(-2);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // The share info is kept: the dialog opens again at once.
        activity.findViewById(R.id.base_right_btn).performClick();
        assertNotNull(shown());
    }
}
