/*
 * Exercises the coupon screens under Robolectric with a phone number saved to storage before each
 * test. It covers the coupon list and its validity text, adding a coupon by password through a
 * dialog, the empty-list tip, and the help page link. It also covers choosing a coupon while
 * buying a card. The purchase test chains two activities by hand: it captures the intent
 * ActivityWorryFreeBuy starts, builds ActivityMyCoupon from that intent, and feeds the picker's
 * result back to the purchase screen.
 */
package com.calverio.calverio_android_client;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityMyCoupon;
import com.calverio.calverio_android_client.Activity.ActivityWebView;
import com.calverio.calverio_android_client.Activity.ActivityWorryFreeBuy;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServer;

import static com.calverio.calverio_android_client.CardsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons, add by password, help, and picking one for a card purchase. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private ShopServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Saved before any activity is built, so the coupon screens find this number in storage
        // when they start.
        PLPLocalStorage.getSington().savebyKey(app, "tel", "13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsWithValidityAddsByPasswordAndOpensHelp() throws Exception {
        ActivityMyCoupon activity = Robolectric.buildActivity(ActivityMyCoupon.class).setup().get();
        final ListView list = activity.findViewById(R.id.my_coupon_list);
        // rows comes from CardsTest; the list is filled by a server answer, so its count is read
        // only once it is non-empty.
        TestSupport.waitUntil(() -> rows(list) != null && rows(list).getCount() > 0);
        // Kept so the add-by-password step can be checked as exactly one extra row.
        final int before = rows(list).getCount();
        String timeout = ((TextView) rows(list).getView(0, null, list).findViewById(R.id.my_coupon_timeout)).getText().toString();
        // A row shows either the validity prefix followed by a date or the expired text; the shown
        // text is the assertion message, so a failure prints it.
        assertTrue(timeout, timeout.startsWith("有效期至：") || timeout.equals("已过期"));

        // The add button is the right button of the top bar included as my_coupon_top, so it is
        // looked up inside that container.
        activity.findViewById(R.id.my_coupon_top).findViewById(R.id.top_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_card_dialog_no)).setText("YH2024");
        dialog.findViewById(R.id.add_card_dialog_add).performClick();
        // Waiting for before + 1, not a fixed count, keeps the check independent of how many
        // coupons the server seeds.
        TestSupport.waitUntil(() -> rows(list).getCount() == before + 1);
        // a list reply without data shows the no-coupon tip
        activity.onFinish("{\"code\":1,\"msg\":\"成功\"}", XNRNetworkType.GETMYCOUPON);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_coupon_tip_tv).getVisibility());

        activity.findViewById(R.id.coupon_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), help.getComponent().getClassName());
        // The help page must be opened with source set to coupon.
        assertEquals("coupon", help.getStringExtra("source"));
    }

    @Test
    public void cardPurchasePicksACoupon() throws Exception {
        // Only id and paymoney are set; the purchase screen receives this bean through the data
        // extra.
        CarefreeCardBean card = new CarefreeCardBean();
        card.id = 1;
        card.paymoney = "99";
        ActivityWorryFreeBuy buy = Robolectric.buildActivity(ActivityWorryFreeBuy.class,
                new Intent(app, ActivityWorryFreeBuy.class).putExtra("data", card)).setup().get();
        final TextView coupon = buy.findViewById(R.id.worry_free_buy_coupon);
        // The test waits until the coupon label no longer begins with 0, the sign that the
        // screen's coupon request has been answered, before clicking the coupon row.
        TestSupport.waitUntil(() -> !coupon.getText().toString().startsWith("0"));
        buy.findViewById(R.id.worry_free_buy_coupon_rl).performClick();
        Intent pick = shadowOf(buy).getNextStartedActivity();
        // The purchase screen opens the coupon list with source WYBUY; built from this intent,
        // ActivityMyCoupon lets a row be picked and confirmed with the OK button, as the next
        // steps do.
        assertEquals("WYBUY", pick.getStringExtra("source"));

        ActivityMyCoupon my = Robolectric.buildActivity(ActivityMyCoupon.class, pick).setup().get();
        ListView list = my.findViewById(R.id.my_coupon_list);
        // Clicking item_my_coupon_bg on the first row selects it; the OK button then finishes the
        // list with result code 1302.
        rows(list).getView(0, null, list).findViewById(R.id.item_my_coupon_bg).performClick();
        my.findViewById(R.id.my_coupon_top_ok).performClick();
        ShadowActivity result = shadowOf(my);
        assertEquals(1302, result.getResultCode());
        shadowOf(buy).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        // Once the result is delivered, the purchase screen's coupon label shows a deduction,
        // starting with a minus sign.
        assertTrue(coupon.getText().toString().startsWith("-"));
    }
}
