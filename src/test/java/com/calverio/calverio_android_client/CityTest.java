/*
 * Drives the city picker under Robolectric against a ShopServer started fresh for each test.
 * Choosing a city must return its code and name to the caller and save both in PLPLocalStorage.
 * The home tab's city button must go through the picker and reload the category list for the new
 * city. Both tests share the pick helper, which builds the picker from whatever intent it is
 * given, so they run the same selection path.
 */
package com.calverio.calverio_android_client;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.ActivitySelectCity;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MainFragment;
import com.calverio.calverio_android_client.Model.CityBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private ShopServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Application context, used to build intents and to read what the picker saved in local
        // storage.
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the city named name in a started ActivitySelectCity and returns it finished. */
    private static ActivitySelectCity pick(Intent intent, String name) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the list request is
        // already under way when the view is looked up.
        ActivitySelectCity select = Robolectric.buildActivity(ActivitySelectCity.class, intent).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.select_city_list);
        // The list is filled from a server answer, so the loop below would see no rows if it ran
        // before both cities arrived; 2 is the number of cities these tests expect from the
        // server.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CityBean) list.getAdapter().getItem(i)).name.equals(name)) {
                // The click goes to the item_section_bg view inside a freshly inflated row, not to
                // the ListView item itself; the loop does not stop at a match, so a repeated name
                // would be clicked once per row.
                list.getAdapter().getView(i, null, list).findViewById(R.id.item_section_bg).performClick();
            }
        }
        return select;
    }

    @Test
    public void pickStoresAndReturnsCity() throws Exception {
        // The picker starts with 北京 and isFirst set, then 上海 is chosen, so the result shows the
        // choice rather than an echo of the incoming city.
        Intent intent = new Intent(ctx, ActivitySelectCity.class).putExtra("data", "北京").putExtra("isFirst", true);
        ActivitySelectCity select = pick(intent, "上海");
        assertEquals(MainFragment.MAINFRAMENT + 1, shadowOf(select).getResultCode());
        assertEquals("021", shadowOf(select).getResultIntent().getStringExtra("code"));
        assertEquals("上海", shadowOf(select).getResultIntent().getStringExtra("cityname"));
        // Storage is checked apart from the result intent: after the pick the singleton must hold
        // the same code and name.
        assertEquals("021", PLPLocalStorage.getSington().getCityCode(ctx));
        assertEquals("上海", PLPLocalStorage.getSington().getCity(ctx));
    }

    @Test
    public void cityButtonReloadsHome() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView home = (ListView) main.findViewById(R.id.main_sort_lv);
        // No location fix: the home tab loads 北京 (010): header + 4 categories in 2 rows.
        TestSupport.waitUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() == 3);

        main.findViewById(R.id.top_city_btn).performClick();
        // Robolectric records the intent instead of starting the picker, so the test builds the
        // picker from that exact intent and later hands the result back under the same request.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySelectCity.class.getName(), request.getComponent().getClassName());
        ActivitySelectCity select = pick(request, "上海");
        // receiveResult delivers the picker's result code and data to ActivityMain as
        // onActivityResult, which starts the reload waited on below.
        shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // 上海 (021) has 2 categories: one row.
        TestSupport.waitUntil(() -> home.getAdapter().getCount() == 2);
        // The top button must show the picked name once the list has reloaded.
        assertEquals("上海", ((Button) main.findViewById(R.id.top_city_btn)).getText().toString());
    }
}
