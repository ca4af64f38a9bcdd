/*
 * Covers the contact location screen, the location picker and the correction forms, using the
 * helpers from ContactDetailJobsTest and JobTest. located starts a CommonLocationActivity subclass
 * and waits until its map holds a marker, and mapPoint passes a coordinate pair through
 * CoordinateConverter to give the position expected on the map. correctionForm follows the edit
 * link on a contact detail to whichever form class the detail picks; submit presses the form's
 * button and waits for it to close with the success toast. serverRecord then reopens the listed
 * contact to read what the server now returns, so each correction is checked end to end.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import static com.ixrirel.judicialcontacts.ui.activity.contacts.ContactDetailJobsTest.buy;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.ContactDetailJobsTest.dialog;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.ContactDetailJobsTest.listed;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.ContactDetailJobsTest.open;
import static com.ixrirel.judicialcontacts.ui.activity.contacts.ContactDetailJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.model.LatLng;
import com.ixrirel.judicialcontacts.JobTest;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterEditActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterEditBmActivity_;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterEditGsActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.CoordinateConverter;

/** The location (job 2), the location picker (job 3) and the correction forms (job 4). */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends JobTest {

    private static LatLng mapPoint(double lat, double lon) {
        // The converter returns latitude at index 0 and longitude at index 1, the order LatLng
        // takes.
        double[] point = CoordinateConverter.convert(lat, lon);
        return new LatLng(point[0], point[1]);
    }

    private static <T extends CommonLocationActivity> T located(Class<T> type, Intent intent) {
        T activity = start(type, intent);
        // Waits until the map field is set and has at least one marker; tests then read
        // getMarkers().get(0) without a further check.
        waitFor(() -> activity.huaweiMap != null && !activity.huaweiMap.getMarkers().isEmpty());
        return activity;
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        // A 1e-9 tolerance absorbs floating-point rounding from the conversion.
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    @Test
    public void locationShowsTheStoredPlaceAndOffersNavigation() throws Exception {
        loginMember();
        PublicContacterActivity_ detail = buy(103);
        detail.findViewById(R.id.addressBtn).performClick();
        // The intent the address button started is used to start the location screen itself.
        CommonLocationActivity_ location = located(CommonLocationActivity_.class, nextStarted(detail));
        assertEquals("位置", text(location, R.id.base_id_title));
        assertEquals("北京市石景山区石景山路16号", text(location, R.id.addressTxt));
        assertAt(mapPoint(39.9067, 116.2229), location.huaweiMap.getMarkers().get(0).getPosition());
        // The camera is centred on the same point as the marker.
        assertAt(mapPoint(39.9067, 116.2229), location.huaweiMap.getCameraPosition().target);

        // The navigation dialog offers the map apps installed.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        maps.nonLocalizedLabel = "地图";
        // The ResolveInfo is registered for exactly this geo intent with the encoded address, so
        // the navigation dialog lists one app, and item 0 below picks it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("北京市石景山区石景山路16号"))), maps);
        location.findViewById(R.id.navigationBtn).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        Intent navigate = nextStarted(location);
        assertEquals("com.example.maps", navigate.getPackage());
        // The navigation intent is sent to the chosen package and keeps the geo scheme.
        assertEquals("geo", navigate.getData().getScheme());
    }

    @Test
    public void locationWithoutCoordinatesIsGeocoded() {
        loginMember();
        // With only a city and an address, the place is looked up, and the marker lands where the
        // stored coordinates put it in the first test.
        CommonLocationActivity_ location = located(CommonLocationActivity_.class,
                CommonLocationActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                        .targetCity("北京市").targetAddress("石景山区石景山路16号").get());
        assertAt(mapPoint(39.9067, 116.2229), location.huaweiMap.getMarkers().get(0).getPosition());

        start(CommonLocationActivity_.class, CommonLocationActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .targetCity("拉萨市").targetAddress("金珠西路1号").get());
        // A lookup that cannot be resolved shows the "数据加载出错" toast.
        waitFor(() -> "数据加载出错".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // With the server stopped the request itself fails, which shows the other toast, "数据加载失败".
        server.stop();
        start(CommonLocationActivity_.class, CommonLocationActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .targetCity("北京市").targetAddress("石景山路16号").get());
        waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity correctionForm(PublicContacterActivity_ detail) throws Exception {
        // The first ClickableSpan within the first four characters of the edit text opens the
        // correction form.
        TextView link = detail.findViewById(R.id.contacterEdit);
        ((Spanned) link.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(link);
        Intent intent = nextStarted(detail);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity form = start(type, intent);
        // The notice text shows that the form has finished loading.
        waitFor(() -> text(form, R.id.notice).equals("请核对并修改有误的信息，提交后将尽快更新。"));
        return form;
    }

    private static void type(Activity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private static void submit(Activity form) {
        form.findViewById(android.R.id.button1).performClick();
        // The form closes only after the server has answered, so the wait comes before the toast
        // check.
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** The record the server now gives for a bought contact. */
    private static PublicContacts serverRecord(int dbId) throws Exception {
        PublicContacterActivity_ detail = open(listed(dbId));
        // The detail sets a result intent carrying the record once it has loaded it, which is
        // polled for here.
        waitFor(() -> shadowOf(detail).getResultIntent() != null);
        return (PublicContacts) shadowOf(detail).getResultIntent().getSerializableExtra("publicContacterItem");
    }

    private static void pick(AlertDialog dialog, int index) {
        // Position and id are both the index, so the item at that place in the dialog list is
        // chosen.
        dialog.getListView().performItemClick(null, index, index);
        // The looper is drained so the form has applied the choice before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitCorrectionWithRegionAndPickedLocation() throws Exception {
        loginMember();
        PublicContacterActivity_ detail = buy(101);
        Activity form = correctionForm(detail);
        assertTrue(form instanceof PublicContacterEditGsActivity_);
        assertEquals("北京市第一中级人民法院", text(form, R.id.compName));
        assertEquals("北京市石景山区石景山路16号", text(form, R.id.address));

        form.findViewById(R.id.province).performClick();
        // Item 10 of the province list is "浙江省"; choosing it also sets the city to the first city
        // of that province.
        pick(dialog(), 10);
        assertEquals("浙江省", text(form, R.id.province));
        assertEquals("杭州市", text(form, R.id.city));
        form.findViewById(R.id.city).performClick();
        pick(dialog(), 1);
        assertEquals("宁波市", text(form, R.id.city));

        // The picker starts at the stored place; the map is moved and the centre confirmed.
        form.findViewById(R.id.locationIcon).performClick();
        Intent pick = nextStarted(form);
        SelectLocationActivity_ picker = located(SelectLocationActivity_.class, pick);
        assertEquals("选择位置", text(picker, R.id.base_id_title));
        // The picker hides the navigation button that the location screen shows.
        assertEquals(View.GONE, picker.findViewById(R.id.navigationBtn).getVisibility());
        assertAt(mapPoint(39.9067, 116.2229), picker.huaweiMap.getCameraPosition().target);
        // Moving the camera changes the map centre, which the right-hand button then confirms as
        // the picked place.
        picker.huaweiMap.moveCamera(CameraUpdateFactory.newLatLng(mapPoint(29.8683, 121.5440)));
        picker.findViewById(R.id.base_right_txt).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result intent is delivered to the form as the answer to its start.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        submit(form);

        PublicContacts record = serverRecord(101);
        // Province and city follow the picks, while the address text stays as it was.
        assertEquals("浙江省 宁波市 北京市石景山区石景山路16号", record.province + " " + record.city + " " + record.address);
        // cityMapX holds the longitude and cityMapY the latitude; they match the unconverted
        // values to within 1e-6 although the camera was moved to the converted point, so the
        // conversion is undone on the way back.
        assertEquals(121.5440, Double.parseDouble(record.cityMapX), 1e-6);
        assertEquals(29.8683, Double.parseDouble(record.cityMapY), 1e-6);
    }

    @Test
    public void personAndDepartmentCorrectionsSendTheFields() throws Exception {
        loginMember();
        PublicContacterActivity_ detail = buy(103);
        Activity form = correctionForm(detail);
        assertTrue(form instanceof PublicContacterEditActivity_);
        assertEquals("13900000103", text(form, R.id.mobile));
        assertEquals("801", text(form, R.id.fenji));
        // The stored province gives the city list at once.
        form.findViewById(R.id.city).performClick();
        // Item 0 is the first city of the stored province, with no province picked first.
        pick(dialog(), 0);
        type(form, R.id.mobile, "13900000999");
        submit(form);
        assertEquals("13900000999", serverRecord(103).mobile);

        Activity department = correctionForm(buy(102));
        assertTrue(department instanceof PublicContacterEditBmActivity_);
        assertEquals("立案庭", text(department, R.id.department));
        type(department, R.id.department, "立案一庭");
        submit(department);
        // The department name is saved as the record's fullName.
        assertEquals("立案一庭", serverRecord(102).fullName);
    }

    @Test
    public void correctionRefusedShowsTheServerMessage() throws Exception {
        loginMember();
        PublicContacts gone = new PublicContacts();
        // A dbId the server does not know is refused; the server's message is shown and the form
        // stays open.
        gone.dbId = 999;
        Activity form = start(PublicContacterEditActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                PublicContacterEditActivity_.class).putExtra("publicContacterItem", gone));
        form.findViewById(android.R.id.button1).performClick();
        waitFor(() -> "该联系人不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // Without a contact the form is sent all the same.
        ShadowToast.reset();
        // An intent with no contact extra still sends the form and gets the same refusal.
        start(PublicContacterEditActivity_.class, new Intent()).findViewById(android.R.id.button1).performClick();
        waitFor(() -> "该联系人不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
