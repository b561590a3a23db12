/*
 * Tests the home tab of ActivityMain under Robolectric, with AMapLocationClient.setFix deciding
 * whether a location fix arrives and which city it names. Without a fix the tab shows 北京. With a
 * fix and a stored code, the fix's city replaces the stored one. With a fix and no stored code,
 * the city picker is opened. The last test switches to the map, waits for master markers from the
 * server, and opens a master's info card.
 */
package com.calverio.calverio_android_client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.ActivityMainPagerInfo;
import com.calverio.calverio_android_client.Activity.ActivitySelectCity;
import com.calverio.calverio_android_client.BaseMap.XNRMapManager;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home data after a location fix or its failure, banners, the map with masters. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    private ShopServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // setFix is static, so it is cleared here or the next test would start with this test's
        // fix.
        AMapLocationClient.setFix(null);
        server.stop();
    }

    @Test
    public void failedFixLoadsBeijingAndHttpBannerOpensPage() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView grid = (ListView) activity.findViewById(R.id.main_sort_lv);
        final ViewPager banner = (ViewPager) activity.findViewById(R.id.main_banner_pager);
        // Both the category list and the banner pager fill from server answers; the banner needs
        // at least one page before the click loop below.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && banner.getChildCount() > 0);

        Button city = (Button) activity.findViewById(R.id.main_top).findViewById(R.id.top_city_btn);
        assertEquals("北京", city.getText().toString());
        assertTrue(grid.getAdapter().getCount() > 1);
        // a row recycled from the short last row shows its three cells again
        Adapter cells = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        // The last row is the short one, so its third cell is INVISIBLE when inflated fresh.
        View recycled = cells.getView(cells.getCount() - 1, null, grid);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.item_main_sort_rl3).getVisibility());
        // Passing that short row as convertView for row 0 checks that recycling makes the third
        // cell VISIBLE again instead of keeping the old state.
        cells.getView(0, recycled, grid);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.item_main_sort_rl3).getVisibility());

        Intent opened = null;
        // Clicks pages in order until one starts an activity; a page that opens nothing leaves
        // getNextStartedActivity null and the loop goes on.
        for (int i = 0; i < banner.getChildCount() && opened == null; i++) {
            banner.getChildAt(i).performClick();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(ActivityMainPagerInfo.class.getName(), opened.getComponent().getClassName());
        // The banner found carries an http link, passed to ActivityMainPagerInfo in the data
        // extra.
        assertTrue(opened.getStringExtra("data").startsWith("http"));
    }

    @Test
    public void fixStoresItsCityAndLoadsItsData() throws Exception {
        // The stored code 010 differs from the fix's 021, so the assertions show that the fix wins
        // over storage.
        PLPLocalStorage.getSington().saveCityCode(ctx, "010");
        AMapLocationClient.setFix(new AMapLocation(31.2, 121.5, "上海", "021"));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView grid = (ListView) activity.findViewById(R.id.main_sort_lv);
        TestSupport.waitUntil(() -> grid.getAdapter() != null);

        assertEquals("021", PLPLocalStorage.getSington().getCityCode(ctx));
        Button city = (Button) activity.findViewById(R.id.main_top).findViewById(R.id.top_city_btn);
        assertEquals("上海", city.getText().toString());
    }

    @Test
    public void firstFixWithoutStoredCityOpensCityPicker() throws Exception {
        // No code is saved first, so storage holds no city when the fix arrives.
        AMapLocationClient.setFix(new AMapLocation(39.9, 116.4, "北京", "010"));
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestSupport.waitUntil(() -> {
            // peek leaves the started intent queued, so checking it more than once does not
            // consume it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ActivitySelectCity.class.getName());
        });
    }

    @Test
    public void mapShowsMastersAndMarkerOpensMasterCard() throws Exception {
        PLPLocalStorage.getSington().saveCityCode(ctx, "010");
        AMapLocationClient.setFix(new AMapLocation(39.9, 116.4, "北京", "010"));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Button right = (Button) activity.findViewById(R.id.main_top).findViewById(R.id.top_right_btn);
        View mapArea = activity.findViewById(R.id.main_map_rl);

        // The right top button switches to the map and its label becomes 首页; clicking it again at
        // the end returns to the list.
        right.performClick();
        assertEquals(View.VISIBLE, mapArea.getVisibility());
        assertEquals("首页", right.getText().toString());
        // The map is taken from the XNRMapManager singleton, not from a view.
        final AMap map = XNRMapManager.getInstant().getaMap();
        // the own position plus the masters from the stand-in server
        TestSupport.waitUntil(() -> map.getMapScreenMarkers().size() > 1);

        Marker master = null;
        for (Marker marker : map.getMapScreenMarkers()) {
            // The own-position marker has an empty snippet; any marker with a snippet counts as a
            // master, and the last one found is used.
            if (!"".equals(marker.getSnippet())) {
                master = marker;
            }
        }
        // Calls the marker handler directly, as a tap on the marker would.
        XNRMapManager.getInstant().onMarkerClick(master);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(card.isShowing());
        TextView no = (TextView) card.findViewById(R.id.dialog_master_info_no);
        // The card's number field must begin with the 工号： label.
        assertTrue(no.getText().toString().startsWith("工号："));

        // an address lookup with no match leaves the map as it is
        XNRMapManager.getInstant().onGeocodeFinish(new GeocodeResult(null, new ArrayList<GeocodeAddress>()));

        // A second click on the same button hides the map area again.
        right.performClick();
        assertEquals(View.GONE, mapArea.getVisibility());
    }
}
