/*
 * Drives ActivityMain through its four bottom tabs. For each tab it checks the title bar's texts
 * and visibility, which tagged fragment is visible, and which bottom icon shows its selected
 * drawable. The four arrays are read by position in the helpers isShown and assertOnTab, which use
 * the activity field that the test sets. A ShopServer is started before the test and stopped after
 * it, and TestSupport points the app's server address at it.
 */
package com.calverio.calverio_android_client;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ActivityMain opens the home tab; the four bottom tabs switch screens, titles and icons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * These are parallel arrays with one entry per tab, in the order home, mall, order, my page.
     * Index i gives the click target, the icon view, its selected drawable and the fragment tag,
     * so all four arrays must keep this order.
     */
    private static final int[] TABS = {R.id.main_bottom_bg, R.id.mall_bottom_bg, R.id.bottom_order_bg, R.id.bottom_mypage_bg};
    private static final int[] ICONS = {R.id.img_bottom_main, R.id.img_bottom_mall, R.id.img_bottom_order, R.id.img_bottom_mypage};
    private static final int[] SELECTED = {R.drawable.icon_main_select, R.drawable.icon_mall_select, R.drawable.icon_order_select, R.drawable.icon_userinfo_select};
    private static final String[] TAGS = {"main", "mall", "order", "mypage"};

    private ShopServer server;
    /**
     * Set by the test rather than in setUp, and read by isShown and assertOnTab.
     */
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsOnHomeAndTabsSwitch() throws Exception {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View top = activity.findViewById(R.id.main_top);
        TextView title = (TextView) top.findViewById(R.id.top_title);
        TextView right = (TextView) top.findViewById(R.id.top_right_btn);
        TextView city = (TextView) top.findViewById(R.id.top_city_btn);

        assertEquals("修哪儿", title.getText().toString());
        assertEquals("地图", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, city.getVisibility());
        // no location fix here: the home tab falls back to 北京
        TestSupport.waitUntil(() -> city.getText().toString().equals("北京"));
        // Once the city text has arrived, only the "main" fragment is visible and only the home
        // icon is selected.
        assertOnTab(0);

        activity.findViewById(TABS[1]).performClick();
        // Polls the fragment's visibility until the tab switch has happened, before anything is
        // asserted.
        TestSupport.waitUntil(() -> isShown(1));
        assertOnTab(1);
        assertEquals("商城", title.getText().toString());
        assertEquals("卡管理", right.getText().toString());
        // On the mall tab the right and city buttons stay visible but carry 卡管理 and 帮助.
        assertEquals("帮助", city.getText().toString());

        activity.findViewById(TABS[2]).performClick();
        TestSupport.waitUntil(() -> isShown(2));
        assertOnTab(2);
        assertEquals("我的订单", title.getText().toString());
        // The order tab hides both side buttons.
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.GONE, city.getVisibility());
        // With no saved login, the order tab shows its order_no_login view.
        assertTrue(activity.findViewById(R.id.order_no_login).isShown());

        activity.findViewById(TABS[3]).performClick();
        TestSupport.waitUntil(() -> isShown(3));
        assertOnTab(3);
        assertEquals("个人中心", title.getText().toString());
        // The my-page tab likewise offers quick login when no one is logged in.
        assertTrue(activity.findViewById(R.id.mypage_quick_login_tv).isShown());

        activity.findViewById(TABS[0]).performClick();
        TestSupport.waitUntil(() -> isShown(0));
        assertOnTab(0);
        assertEquals("修哪儿", title.getText().toString());
        assertEquals("地图", right.getText().toString());
        // Back on home, the city text is still 北京 without another wait, and the city button is
        // visible again.
        assertEquals("北京", city.getText().toString());
        assertTrue(city.isShown());
    }

    private boolean isShown(int tab) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAGS[tab]);
        // The fragment found by the tab's tag counts as shown only if it exists and is visible.
        return fragment != null && fragment.isVisible();
    }

    private void assertOnTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == tab) {
                assertTrue(TAGS[i], fragment.isVisible());
            } else {
                // A tab that was never opened has no fragment, and that counts as not visible.
                assertTrue(TAGS[i], fragment == null || !fragment.isVisible());
            }
            ImageView icon = (ImageView) activity.findViewById(ICONS[i]);
            // Drawables loaded from the same resource share one ConstantState, so equal states
            // mean the icon shows the selected image.
            boolean selected = icon.getDrawable().getConstantState()
                    .equals(activity.getResources().getDrawable(SELECTED[i]).getConstantState());
            // The icon must be selected only on the current tab. With tab 2, index 2 expects true
            // and indexes 0, 1 and 3 expect false.
            assertEquals(TAGS[i], i == tab, selected);
        }
    }
}
