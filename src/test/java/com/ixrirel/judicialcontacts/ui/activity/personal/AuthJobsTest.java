/*
 * Drives the real-name and authentication screens end to end under Robolectric: it logs in through
 * the shared JobTest helpers, clicks views, answers the activities a screen starts, and polls with
 * waitFor until asynchronous state appears. Gallery registers itself under the media store
 * authority. holding writes one JPEG to the cache directory, and every query returns that file as
 * row 1, so a picked gallery URI and a camera insert both read the same picture. holding must run
 * before a screen reads the media store, because query dereferences the static picture.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.AuthInfo;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContactsCategoryActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real-name verification and the authentication screens. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends JobTest {

    /** The device's media store: every row is the one picture the camera took or the gallery holds. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared between holding and query: it is null until holding first runs, and each call
         * replaces it, so a test only ever sees the latest picture.
         */
        static File picture;

        /** Installs the media store; the picture (width x height, EXIF rotation in degrees) is written now. */
        public static Uri holding(String name, int width, int height, int degrees) throws IOException {
            // Registering under MediaStore.AUTHORITY routes the app's media queries and inserts to
            // this class. It is repeated on every call, so any test can call holding in any order.
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A blank ARGB bitmap compressed as JPEG at quality 90 gives a real file whose
                // decoded size is width x height, which is all the tests check.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(picture.getPath());
            // Only 90 degrees writes the rotated orientation value and any other number writes the
            // normal one, so holding("licence.jpg", 40, 20, 90) has to come out 20 wide and 40
            // high once the app applies the tag.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, degrees == 90 ? "6" : "1");
            exif.saveAttributes();
            // The returned URI names row 1, the same _ID that query reports, so the app can pass
            // it back and still reach this file.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query answers one row whatever the URI, selection or order. DATA holds the
            // file path, DISPLAY_NAME its name, _ID the string 1, and any other requested column
            // is null. columns must be non-null, since its length sizes the row.
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? picture.getPath()
                        : columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? picture.getName()
                        : columns[i].equals(MediaStore.MediaColumns._ID) ? "1" : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A camera capture first inserts a row. Appending 1 makes the new URI point at the row
            // query serves, so the photo read back is the file holding wrote.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the real-name screen with target naming where to go afterwards, fills both fields and
     * presses the button. Field errors show at once, while the caller must still wait for any
     * server answer.
     */
    private static ZmxyActivity_ verify(String target, String name, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZmxyActivity_.class).putExtra("target", target);
        ZmxyActivity_ zmxy = start(ZmxyActivity_.class, intent);
        ((EditText) zmxy.findViewById(R.id.name)).setText(name);
        ((EditText) zmxy.findViewById(R.id.idCard)).setText(id);
        zmxy.findViewById(R.id.authBtn).performClick();
        return zmxy;
    }

    @Test
    public void realNameVerificationGoesToTarget() {
        login("13800000002", "123456");
        ZmxyActivity_ zmxy = verify("PersonalAuthEditActivity", "李四", "11010519491231002X");
        waitFor(zmxy::isFinishing);
        // Attestation becomes 1 once the real name is accepted, and the finishing screen starts
        // the activity the target extra named.
        assertEquals(1, AppGlobal.mUser.Attestation);
        assertEquals(PersonalAuthEditActivity_.class.getName(), nextStarted(zmxy).getComponent().getClassName());
    }

    @Test
    public void realNameChecksNameAndIdNumber() {
        login("13800000002", "123456");
        // The checks run in order: an empty name is rejected first, then a 16-character number,
        // two short of the 18 accepted below. A final lowercase x passes, so the last call goes
        // through to the category screen.
        ZmxyActivity_ zmxy = verify("PublicContactsCategory", "", "11010519491231002X");
        assertEquals("请输入真实姓名", String.valueOf(((EditText) zmxy.findViewById(R.id.name)).getError()));
        zmxy = verify("PublicContactsCategory", "李四", "1101051949123100");
        assertEquals("请输入正确的身份证号", String.valueOf(((EditText) zmxy.findViewById(R.id.idCard)).getError()));
        zmxy = verify("PublicContactsCategory", "李四", "11010519491231002x");
        waitFor(zmxy::isFinishing);
        Intent home = nextStarted(zmxy);
        assertEquals(PublicContactsCategoryActivity_.class.getName(), home.getComponent().getClassName());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void authenticationIsShownEditedAndReloaded() throws Exception {
        loginMember();
        // With no intent the screen loads the member's authentication asynchronously; rzzt stays
        // empty until that load fills it, hence the wait.
        PersonalAuthInfoActivity_ info = start(PersonalAuthInfoActivity_.class, null);
        waitFor(() -> text(info, R.id.rzzt).length() > 0);
        assertEquals("审核通过", text(info, R.id.rzzt));
        ImageView picture = info.findViewById(R.id.image);
        // The picture arrives separately; the drawable only becomes a BitmapDrawable once the
        // image has been decoded.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        info.findViewById(R.id.button1).performClick();
        Intent edit = nextStarted(info);
        // The edit button passes the loaded AuthInfo as the serializable authItem extra, and that
        // same intent then starts the editor.
        assertEquals("律师", ((AuthInfo) edit.getSerializableExtra("authItem")).UTypeName);

        PersonalAuthEditActivity_ editor = start(PersonalAuthEditActivity_.class, edit);
        waitFor(() -> text(editor, R.id.notice).length() > 0);
        assertEquals("律师", text(editor, R.id.uType));
        assertEquals("请拍摄或上传律师执业证照片，注意避免证件反光：", text(editor, R.id.message));
        // A new photo from the gallery, taken with the phone turned: it is shown upright.
        Uri photo = Gallery.holding("licence.jpg", 40, 20, 90);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.reget).performClick();
        // text2 in the choice dialog is the gallery entry; the intent it starts is answered with
        // the row-1 URI that holding returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        shadowOf(editor).receiveResult(nextStarted(editor), Activity.RESULT_OK, new Intent().setData(photo));
        // The editor keeps the decoded bitmap in the image view's tag, where the rotation applied
        // to the 40 x 20 picture can be measured.
        Bitmap shown = (Bitmap) editor.findViewById(R.id.image).getTag();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        editor.findViewById(R.id.button1).performClick();
        waitFor(editor::isFinishing);
        // Submitting sets the global user's Stat to 0.
        assertEquals(0, AppGlobal.mUser.Stat);

        // Returning RESULT_OK for the edit intent makes the info screen reload, and the status
        // then changes to the pending text.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> text(info, R.id.rzzt).equals("待审核"));
    }

    @Test
    public void statusShowsTheReasonOrUnverified() {
        login("13800000002", "123456");
        PersonalAuthInfoActivity_ info = start(PersonalAuthInfoActivity_.class, null);
        waitFor(() -> text(info, R.id.rzzt).length() > 0);
        // A user without an authentication shows the unverified text.
        assertEquals("未认证", text(info, R.id.rzzt));
        AuthInfo refused = new AuthInfo();
        refused.StatName = "审核拒绝";
        refused.StatWhy = "照片不清晰";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalAuthInfoActivity_.class).putExtra("authItem", refused);
        // An authItem extra is shown straight after start, with no wait: StatName, then StatWhy
        // after a reason label inside full-width brackets.
        assertEquals("审核拒绝（原因：照片不清晰）", text(start(PersonalAuthInfoActivity_.class, intent), R.id.rzzt));
    }

    @Test
    public void newAuthenticationNeedsATypeAndAPhoto() throws Exception {
        login("13800000002", "123456");
        PersonalAuthEditActivity_ editor = start(PersonalAuthEditActivity_.class, null);
        waitFor(() -> text(editor, R.id.notice).length() > 0);
        // A fresh editor has no type selected; submitting then only raises a toast.
        assertEquals("", text(editor, R.id.uType));
        editor.findViewById(R.id.button1).performClick();
        assertEquals("请选择认证身份类型", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.uType).performClick();
        // Item 2 of the type list fills the uType text with that type's name.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("公检法工作人员", text(editor, R.id.uType));

        // Without a photo, submitting asks for the camera first; the camera writes into the row made for it.
        Gallery.holding("card.jpg", 30, 20, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.button1).performClick();
        // text1 starts the capture intent. Answering it with null data leaves the app to read the
        // row it inserted, which Gallery resolves to card.jpg: 30 wide, because 0 degrees keeps it
        // upright.
        ShadowDialog.getLatestDialog().findViewById(R.id.text1).performClick();
        Intent camera = nextStarted(editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(30, ((Bitmap) editor.findViewById(R.id.image).getTag()).getWidth());
        editor.findViewById(R.id.button1).performClick();
        waitFor(editor::isFinishing);
        assertEquals(0, AppGlobal.mUser.Stat);
    }
}
