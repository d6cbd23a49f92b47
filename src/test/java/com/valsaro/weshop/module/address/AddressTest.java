/*
 * Each test signs a seller in and seeds or reads address records on the backend through
 * AddressApi. It drives the manager and item screens as a user would: clicks, typing, back presses
 * and answers in dialogs. A result that one screen returns to another is passed across by hand
 * with receiveResult. Checks are made both on the screens and on the records the backend holds.
 */
package com.valsaro.weshop.module.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.order.OrderTestSupport;
import com.valsaro.weshop.stub.AddressApi;
import com.valsaro.weshop.stub.AddressState;
import com.valsaro.weshop.stub.AddressState.AddressRec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Addresses: the manager list, add with the region picker, edit, delete, locate.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends OrderTestSupport {

    private AddressState addresses() {
        return AddressApi.state(backend);
    }

    private AddressActivity manager() throws Exception {
        // Launched with address_type set to 1. The list fills in after the backend answers, so
        // callers wait on getAddressList.
        AddressActivity a = launch(AddressActivity.class, new Intent().putExtra("address_type", 1));
        return a;
    }

    private static ListView list(AddressActivity a) {
        return (ListView) a.findViewById(R.id.lv_address);
    }

    /** The item of the list dialog shown last whose text is name. */
    private static void choose(String name) throws Exception {
        // The region dialogs may appear and fill later, so this waits until the newest dialog is
        // showing and lists the name. The pick is made by position because the shadow clicks items
        // by index.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && indexOf(name) >= 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(indexOf(name));
    }

    private static int indexOf(String name) {
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            // contentEquals compares the String with each CharSequence item by content. No items,
            // or no match, gives -1.
            if (name.contentEquals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listShowsRegionNamesFromLocalTable() throws Exception {
        startApp();
        signIn();
        // The record holds only numeric region codes, and the row must show names derived from
        // them.
        addresses().addAddress(seller, "王店主", "13900000000", 330000, 330100, 330106, "文一路8号", "310000", true);
        AddressActivity a = manager();
        waitFor(() -> a.getAddressList().size() == 1);
        android.view.View row = row(list(a), 0);
        assertEquals("王店主", text(row, R.id.tv_name));
        assertEquals("13900000000", text(row, R.id.tv_phone));
        // Only the start is checked, because the detail address follows the region names.
        assertTrue(text(row, R.id.tv_address).startsWith("浙江省杭州市西湖区"));
    }

    @Test
    public void addChecksFieldsPicksRegionAndListShowsIt() throws Exception {
        startApp();
        signIn();
        AddressActivity a = manager();
        // Waits until the list has its empty view set before tapping add.
        waitFor(() -> list(a).getEmptyView() != null);
        a.findViewById(R.id.tv_add_address).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        AddressItemActivity item = launch(AddressItemActivity.class, add.intent);

        // Done with every field empty must stop at the receiver check and toast its hint.
        item.done();
        assertEquals(item.getString(R.string.address_register_recvier_hint), ShadowToast.getTextOfLatestToast());
        ((TextView) item.findViewById(R.id.et_people)).setText("李四");
        ((TextView) item.findViewById(R.id.et_phone)).setText("138abc");
        // With a name set but a phone that holds letters, the phone check fails next.
        item.done();
        assertEquals(item.getString(R.string.address_phone_name_check_error), ShadowToast.getTextOfLatestToast());

        ((TextView) item.findViewById(R.id.et_phone)).setText("13711112222");
        item.findViewById(R.id.tv_region).performClick();
        choose("浙江省");
        choose("杭州市");
        choose("西湖区");
        // The three picks fill the region line with the joined names.
        assertEquals("浙江省杭州市西湖区", text(item.getWindow().getDecorView(), R.id.tv_region));
        ((TextView) item.findViewById(R.id.et_more)).setText("文三路1号");
        item.done();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Saving asks for confirmation; after the positive button, the screen finishes once the
        // save has gone through.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> item.isFinishing());

        // The backend stored the district code 330106 as the area, not its name.
        List<AddressRec> saved = addresses().addressesOf(seller);
        assertEquals(1, saved.size());
        assertEquals("13711112222", saved.get(0).mobile);
        assertEquals(330106, saved.get(0).area);
        // The item screen's result intent is passed to the manager by hand, and the manager then
        // reloads and shows the new name.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
        waitFor(() -> a.getAddressList().size() == 1);
        assertEquals("李四", a.getAddressList().get(0).mName);
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        // No startApp here; only the change check on the item screen is exercised.
        signIn();
        AddressItemActivity item = launch(AddressItemActivity.class, new Intent());
        ((TextView) item.findViewById(R.id.et_people)).setText("李四");
        item.onBackPressed();
        // Back with an unsaved name keeps the screen open and asks whether to save.
        assertTrue(!item.isFinishing());
        assertEquals("地址信息已经更改，是否保存？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Taps locate, then the device reports a fix that the geocoder names as this place; returns the locate dialog. */
    private static AlertDialog locate(AddressItemActivity item, String province, String city, String district)
            throws Exception {
        // Tapping locate registers a listener with the location manager; the newest listener is
        // the app's.
        item.findViewById(R.id.rl_location).performClick();
        ShadowLocationManager device = shadowOf((LocationManager) item.getSystemService(Context.LOCATION_SERVICE));
        List<LocationListener> asking = device.getLocationUpdateListeners();
        // The app's helper and its Geocoder are reached by reflection, so the geocoder's answer
        // can be set before the fix arrives.
        Object helper = field(asking.get(asking.size() - 1), "locationHelper");
        android.location.Address place = new android.location.Address(Locale.CHINA);
        place.setAdminArea(province);
        place.setLocality(city);
        place.setSubLocality(district);
        // The geocoder answers with this one place for any coordinates.
        shadowOf((Geocoder) field(helper, "geocoder")).setFromLocation(Collections.singletonList(place));
        // The shadow device's best enabled provider for the app's criteria is gps.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.13);
        // Delivers the fix to the registered listeners. The lookup that follows may finish later,
        // so callers wait on the dialog.
        device.simulateLocation(here);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void locateFillsRegionFromTableOrSaysItFailed() throws Exception {
        startApp();
        signIn();
        AddressItemActivity item = launch(AddressItemActivity.class, new Intent());
        AlertDialog dlg = locate(item, "浙江省", "杭州市", "西湖区");
        // Accepting waits until the dialog enables its positive button after the lookup.
        waitFor(() -> dlg.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dlg.isShowing());
        assertEquals("浙江省杭州市西湖区", text(item.getWindow().getDecorView(), R.id.tv_region));
        assertEquals(330000, item.mAddress.mProvinceId);
        assertEquals(330100, item.mAddress.mCityId);
        assertEquals(330106, item.mAddress.mAreaId);

        // Names missing from the region table make the app toast a failure and close the dialog,
        // and the region chosen before is kept.
        AlertDialog none = locate(item, "火星省", "火星市", "火星区");
        waitForToast("定位失败");
        assertTrue(!none.isShowing());
        assertEquals("浙江省杭州市西湖区", text(item.getWindow().getDecorView(), R.id.tv_region));
    }

    @Test
    public void editThenDeleteFromManager() throws Exception {
        startApp();
        signIn();
        addresses().addAddress(seller, "王店主", "13900000000", 330000, 330100, 330106, "文一路8号", "", true);
        AddressActivity a = manager();
        waitFor(() -> a.getAddressList().size() == 1);
        // Tapping a row starts the item screen for a result, and the test launches that intent
        // itself.
        row(list(a), 0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        AddressItemActivity item = launch(AddressItemActivity.class, edit.intent);
        ((TextView) item.findViewById(R.id.et_more)).setText("文一路9号");
        item.done();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> item.isFinishing());
        assertEquals("文一路9号", addresses().addressesOf(seller).get(0).address);

        // Relaunched from the same edit intent to reach the delete button.
        AddressItemActivity again = launch(AddressItemActivity.class, edit.intent);
        again.findViewById(R.id.bt_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.isFinishing());
        assertTrue(addresses().addressesOf(seller).isEmpty());
        // Passing the delete result back makes the manager reload an empty list.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        waitFor(() -> a.getAddressList().isEmpty());
    }
}
