/*
 * Drives the address screens under Robolectric against a ShopServer that is started before each
 * test and stopped after it. The tests cover adding an address through the area picker and then
 * renaming it, the picker dialog's wheels on their own, and setting, picking and deleting a
 * default address. Results between the manage screen and the edit screen are passed by hand with
 * receiveResult, and each server-backed step is awaited with TestSupport.waitUntil, because lists
 * and dialogs fill only after replies arrive.
 */
package com.calverio.calverio_android_client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityAddressManage;
import com.calverio.calverio_android_client.Activity.ActivityConfirmOrder;
import com.calverio.calverio_android_client.Activity.ActivityEditeAddress;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Model.AreaBean;
import com.calverio.calverio_android_client.Model.CityBean;
import com.calverio.calverio_android_client.Model.ProvinceBean;
import com.calverio.calverio_android_client.Popview.SHAddressPicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private ShopServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
        // Each test starts with the tel key already stored in PLPLocalStorage, before any screen
        // is built.
        PLPLocalStorage.getSington().savebyKey(ctx, "tel", "13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView loaded(ActivityAddressManage activity) throws InterruptedException {
        final ListView list = (ListView) activity.findViewById(R.id.address_list);
        // The list is empty when the activity is built and fills once the server replies, so
        // callers wait for at least one row before reading it.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of using a laid-out child, so the row's
        // buttons can be clicked even when the row is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressInfoBean) list.getAdapter().getItem(i)).name.equals(name)) return i;
        }
        return -1;
    }

    /**
     * Same linear search, but by iid; -1 means absent, which the delete check at the end of
     * setDefaultPickAndDelete asserts.
     */
    private static int find(ListView list, int iid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AddressInfoBean) list.getAdapter().getItem(i)).iid == iid) return i;
        }
        return -1;
    }

    private int storedDefault() {
        try {
            // Reads the id from the stored default-address JSON: a missing id gives -1 through
            // optInt, and text that is not a JSON object, such as the cleared value, gives -1
            // through the catch.
            return new JSONObject(PLPLocalStorage.getSington().getDefultAddress(ctx)).optInt("id", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    // A tap on a picker wheel settles on its middle item and reports it.
    private static void tap(View picker) {
        // No ACTION_MOVE comes between the two events, so on a PickerView the offset stays 0,
        // settle computes round(0 / itemHeight) = 0 rows moved, and the listener receives the item
        // that is already selected.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void addWithPickerThenEdit() throws Exception {
        ActivityAddressManage manage = Robolectric.buildActivity(ActivityAddressManage.class).setup().get();
        final ListView list = loaded(manage);
        final int count = list.getAdapter().getCount();

        // The title bar's right button starts the edit screen for a new address, and its intent is
        // then used to build that screen directly.
        manage.findViewById(R.id.top_right_btn).performClick();
        Intent add = shadowOf(manage).getNextStartedActivity();
        final ActivityEditeAddress edit = Robolectric.buildActivity(ActivityEditeAddress.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.address_name_et)).setText("小李");
        ((EditText) edit.findViewById(R.id.address_tel_et)).setText("13900000000");
        ((EditText) edit.findViewById(R.id.address_et)).setText("长安街1号");
        edit.findViewById(R.id.address_save_btn).performClick();
        // Saving with name, phone and street filled in but no area chosen is refused with the
        // address_null toast.
        assertEquals(ctx.getString(R.string.address_null), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.address_select).performClick();
        // The wait covers both the dialog and its city wheel, so the taps below run only once the
        // wheel is in the dialog.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.city) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the city wheel and then the area wheel reports their current items, and the
        // chosen text on the edit screen must then name the city.
        tap(picker.findViewById(R.id.city));
        tap(picker.findViewById(R.id.area));
        final String chosen = ((TextView) edit.findViewById(R.id.select_address)).getText().toString();
        assertTrue(chosen, chosen.contains("北京"));
        edit.findViewById(R.id.address_save_btn).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        // ADDADDRESS + 1 is the code an added address finishes with; Robolectric does not pass
        // results between the two separately built activities, so receiveResult hands it over
        // together with the original request intent.
        assertEquals(ActivityAddressManage.ADDADDRESS + 1, shadowOf(edit).getResultCode());
        shadowOf(manage).receiveResult(add, ActivityAddressManage.ADDADDRESS + 1, shadowOf(edit).getResultIntent());
        // One more row than before shows that the manage screen reloaded after the add; for
        // example, 2 rows before means waiting for 3.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == count + 1);
        AddressInfoBean added = (AddressInfoBean) list.getAdapter().getItem(find(list, "小李"));
        assertEquals("北京", added.cityname);

        // Editing goes through the row's edit button, and the started intent carries the stored
        // address, as the prefilled street field on the new screen shows.
        row(list, find(list, "小李")).findViewById(R.id.item_address_info_edit_btn).performClick();
        Intent change = shadowOf(manage).getNextStartedActivity();
        final ActivityEditeAddress second = Robolectric.buildActivity(ActivityEditeAddress.class, change).setup().get();
        assertEquals("长安街1号", ((EditText) second.findViewById(R.id.address_et)).getText().toString());
        ((EditText) second.findViewById(R.id.address_name_et)).setText("老李");
        second.findViewById(R.id.address_save_btn).performClick();
        TestSupport.waitUntil(second::isFinishing);
        // The edit screen's own result code and intent are relayed unchanged, so this step does
        // not depend on which code an edit finishes with.
        shadowOf(manage).receiveResult(change, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        TestSupport.waitUntil(() -> find(list, "老李") >= 0);
        // The row count stays at count + 1, so the save replaced the address instead of adding
        // another one.
        assertEquals(count + 1, list.getAdapter().getCount());
    }

    /**
     * Builds a city with one AreaBean per given name, in order, so the picker can be fed directly
     * without the server.
     */
    private static CityBean city(String name, String... areas) {
        CityBean city = new CityBean();
        city.name = name;
        city.children = new ArrayList<>();
        for (String area : areas) {
            AreaBean bean = new AreaBean();
            bean.name = area;
            city.children.add(bean);
        }
        return city;
    }

    private static ProvinceBean province(String name, CityBean... cities) {
        ProvinceBean province = new ProvinceBean();
        province.name = name;
        province.children = Arrays.asList(cities);
        return province;
    }

    @Test
    public void pickerWheelsFollowTheFirstPickAndEachChange() {
        final String[] picked = new String[1];
        // The listener keeps only the latest report, as province, city and area text; Java string
        // concatenation writes a null province as null.
        SHAddressPicker.SelectResultListener listener = (p, c, a) -> picked[0] = p + " " + c + " " + a;

        // cities alone: the area wheel starts with the first city's areas, and follows the city
        SHAddressPicker cities = new SHAddressPicker(ctx);
        // Passing cities with null as the second argument and opening the dialog with newShow runs
        // the picker without provinces, so the reported province is null.
        cities.setData(Arrays.asList(city("上海", "黄浦区"), city("北京", "东城区")), null);
        cities.setSelectResultListener(listener);
        cities.newShow();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.findViewById(R.id.area));
        assertEquals("null 上海 黄浦区", picked[0]);
        // Dragging the city wheel up one row moves it to the second city, and the reported area
        // follows to that city's first area.
        LoginTest.dragUpOneRow(dialog.findViewById(R.id.city));
        assertEquals("null 北京 东城区", picked[0]);

        // provinces: the first one's lists start, and a new province brings its own city and area
        SHAddressPicker provinces = new SHAddressPicker(ctx);
        List<ProvinceBean> data = Arrays.asList(province("广东", city("广州", "天河区"), city("深圳", "南山区")),
                province("浙江", city("杭州", "西湖区")));
        provinces.setData(data);
        provinces.setSelectResultListener(listener);
        provinces.show();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.findViewById(R.id.area));
        assertEquals("广东 广州 天河区", picked[0]);
        // A province change resets the city and area wheels to that province's first entries, and
        // a later tap on the area wheel reports the same triple again.
        LoginTest.dragUpOneRow(dialog.findViewById(R.id.province));
        assertEquals("浙江 杭州 西湖区", picked[0]);
        tap(dialog.findViewById(R.id.area));
        assertEquals("浙江 杭州 西湖区", picked[0]);
    }

    @Test
    public void setDefaultPickAndDelete() throws Exception {
        ActivityAddressManage manage = Robolectric.buildActivity(ActivityAddressManage.class).setup().get();
        final ListView list = loaded(manage);
        final int count = list.getAdapter().getCount();
        int pos = 0;
        while (((AddressInfoBean) list.getAdapter().getItem(pos)).status == 1) pos++;
        final AddressInfoBean bean = (AddressInfoBean) list.getAdapter().getItem(pos);

        row(list, pos).findViewById(R.id.default_address_rb).performClick();
        // Success shows in local storage, where the stored default's id becomes the chosen row's
        // iid.
        TestSupport.waitUntil(() -> storedDefault() == bean.iid);

        // Opened to pick (as the order screen does), it lists the server's new default; a row returns it.
        Intent pickIntent = new Intent(ctx, ActivityAddressManage.class).putExtra("source", ActivityConfirmOrder.CONFIRMORDERFLAG);
        ActivityAddressManage pick = Robolectric.buildActivity(ActivityAddressManage.class, pickIntent).setup().get();
        ListView pickList = loaded(pick);
        int p = find(pickList, bean.iid);
        // A second manage screen loads from the server, so status 1 on this row shows that the
        // server recorded the new default, not just local storage.
        assertEquals(1, ((AddressInfoBean) pickList.getAdapter().getItem(p)).status);
        row(pickList, p).findViewById(R.id.address_info_bg).performClick();
        // In pick mode a row tap finishes the screen at once, with no wait, returning PICKADDRESS
        // and the row's bean under the data extra.
        assertTrue(pick.isFinishing());
        assertEquals(ActivityAddressManage.PICKADDRESS, shadowOf(pick).getResultCode());
        assertEquals(bean.iid, ((AddressInfoBean) shadowOf(pick).getResultIntent().getSerializableExtra("data")).iid);

        // Deleting the default asks first, then also clears the stored default.
        row(list, find(list, bean.iid)).findViewById(R.id.item_address_delete_btn).performClick();
        // The delete button opens a confirm dialog, and the dialog's ok button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == count - 1);
        assertEquals(-1, find(list, bean.iid));
        // Because the deleted row was the default, the stored default text is cleared to an empty
        // string.
        assertEquals("", PLPLocalStorage.getSington().getDefultAddress(ctx));
    }
}
