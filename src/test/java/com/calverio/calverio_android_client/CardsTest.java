/*
 * Drives the card screens under Robolectric against a ShopServer that is started before each test.
 * It covers listing and adding cards, binding an unbound card, buying with and without payment,
 * and the mall tab's links to login, buy, card management and a web view. PayStandIn.setPaid
 * decides whether a payment succeeds and is reset to false after each test, so a paid state never
 * carries into the next test. login() stores a tel and a default address, while
 * buyWithoutAddressIsRefused stores only the tel so it can reach the address guard.
 */
package com.calverio.calverio_android_client;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.ActivityMyWorryFreeCard;
import com.calverio.calverio_android_client.Activity.ActivityWebView;
import com.calverio.calverio_android_client.Activity.ActivityWorryFreeBuy;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MallFragment;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayStandIn;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cards, the mall tab, and buying or binding a card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private ShopServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PayStandIn.setPaid(false);
        server.stop();
    }

    static BaseAdapter rows(ListView list) {
        // The card lists wrap their adapter in a HeaderViewListAdapter, as a ListView does once
        // header or footer views are added, so the real BaseAdapter is unwrapped; null means there
        // is no adapter yet, which the waits treat as not loaded.
        return list.getAdapter() == null ? null
                : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private void login() {
        PLPLocalStorage.getSington().savebyKey(app, "tel", "13800000000");
        // the seeded default address
        PLPLocalStorage.getSington().setDefultAddress(app, "{\"id\":1,\"name\":\"小王\",\"cityname\":\"北京\",\"address\":\"建国路88号\",\"status\":1}");
    }

    private ActivityMyWorryFreeCard myCards(final int atLeast) throws Exception {
        ActivityMyWorryFreeCard activity = Robolectric.buildActivity(ActivityMyWorryFreeCard.class).setup().get();
        final ListView list = activity.findViewById(R.id.my_worry_free_card_list);
        // Waits for a first adapter and then at least atLeast rows, so callers can wait for the
        // count they expect after a change, as the buy test does with before + 1.
        TestSupport.waitUntil(() -> rows(list) != null && rows(list).getCount() >= atLeast);
        return activity;
    }

    private static int count(ActivityMyWorryFreeCard activity) {
        return rows((ListView) activity.findViewById(R.id.my_worry_free_card_list)).getCount();
    }

    @Test
    public void myCardsAddByNumberAndBindToAddress() throws Exception {
        login();
        final ActivityMyWorryFreeCard activity = myCards(1);
        final ListView list = activity.findViewById(R.id.my_worry_free_card_list);
        final int before = count(activity);
        // each card carries the version of its kind
        assertTrue(((CarefreeCardBean) rows(list).getItem(0)).version_type > 0);
        // The add dialog is opened twice: first with an empty number, which only produces the
        // toast checked below, then again so a number can be entered.
        activity.findViewById(R.id.my_worry_free_card_top).findViewById(R.id.top_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_card_dialog_add).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.my_worry_free_card_top).findViewById(R.id.top_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_card_dialog_no)).setText("WY100200");
        dialog.findViewById(R.id.add_card_dialog_add).performClick();
        // The new card appears only after the server's reply reloads the list, hence the wait for
        // exactly one more row.
        TestSupport.waitUntil(() -> count(activity) == before + 1);

        // an unbound card opens the bind screen; binding returns MYCARD+2 and the list shows it bound
        int pos = 0;
        while (((CarefreeCardBean) rows(list).getItem(pos)).status != 0) pos++;
        // The first card with status 0 is an unbound one, and its id is kept because the later
        // check finds the card by id, not by position.
        final int id = ((CarefreeCardBean) rows(list).getItem(pos)).id;
        rows(list).getView(pos, null, list).findViewById(R.id.my_card_bg).performClick();
        Intent bind = shadowOf(activity).getNextStartedActivity();
        // Tapping an unbound card starts ActivityWorryFreeBuy in bind mode, marked by the source
        // extra bind, and the buy screen is built from that same intent.
        assertEquals("bind", bind.getStringExtra("source"));
        ActivityWorryFreeBuy buy = Robolectric.buildActivity(ActivityWorryFreeBuy.class, bind).setup().get();
        buy.findViewById(R.id.worry_free_buy_btn).performClick();
        TestSupport.waitUntil(buy::isFinishing);
        // MYCARD + 2 is the code a bind finishes with; Robolectric does not pass it between the
        // separately built activities, so it is relayed with receiveResult, and a null intent is
        // enough for this code.
        assertEquals(ActivityMyWorryFreeCard.MYCARD + 2, shadowOf(buy).getResultCode());
        shadowOf(activity).receiveResult(bind, ActivityMyWorryFreeCard.MYCARD + 2, null);
        // The wait ends only when the card with the kept id shows status 1; if that card is
        // missing from the reloaded list, the lambda returns false and the wait goes on.
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < count(activity); i++) {
                CarefreeCardBean card = (CarefreeCardBean) rows(list).getItem(i);
                if (card.id == id) return card.status == 1;
            }
            return false;
        });

        // a list reply without data shows the no-card tip
        activity.onFinish("{\"code\":1,\"msg\":\"成功\"}", XNRNetworkType.GETMYCARD);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_wycard_tip_tv).getVisibility());
    }

    @Test
    public void buyStaysUnpaidUntilPaidThenTheCardIsMine() throws Exception {
        login();
        // The count is taken before any purchase, so the paid buy can be checked as exactly one
        // new card.
        int before = count(myCards(1));
        CarefreeCardBean card = new CarefreeCardBean();
        card.id = 1;
        card.vipname = "无忧卡";
        card.paymoney = "99";
        final ActivityWorryFreeBuy buy = Robolectric.buildActivity(ActivityWorryFreeBuy.class,
                new Intent(app, ActivityWorryFreeBuy.class).putExtra("data", card)).setup().get();
        // While unpaid, the buy ends in the payment-failed toast and the screen stays open for
        // another try.
        buy.findViewById(R.id.worry_free_buy_btn).performClick();
        TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(buy.isFinishing());

        // Once PayStandIn is set to paid, the same button finishes the screen.
        PayStandIn.setPaid(true);
        buy.findViewById(R.id.worry_free_buy_btn).performClick();
        TestSupport.waitUntil(buy::isFinishing);
        // only the paid order gave a card
        assertEquals(before + 1, count(myCards(before + 1)));
    }

    @Test
    public void buyWithoutAddressIsRefused() throws Exception {
        // Only tel is stored here, with no default address from login().
        PLPLocalStorage.getSington().savebyKey(app, "tel", "13800000000");
        CarefreeCardBean card = new CarefreeCardBean();
        card.paymoney = "99";
        ActivityWorryFreeBuy buy = Robolectric.buildActivity(ActivityWorryFreeBuy.class,
                new Intent(app, ActivityWorryFreeBuy.class).putExtra("data", card)).setup().get();
        buy.findViewById(R.id.worry_free_buy_btn).performClick();
        // The toast is asserted right after the click with no wait, so the missing address is
        // caught during the click itself.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mallTabListsCardsAndOpensLoginBuyMyCardsAndHelp() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The mall tab's fragment is added under the tag mall, and the wait covers both the
        // fragment and its view being created.
        main.findViewById(R.id.mall_bottom_bg).performClick();
        TestSupport.waitUntil(() -> main.getFragmentManager().findFragmentByTag("mall") != null
                && main.getFragmentManager().findFragmentByTag("mall").getView() != null);
        final ListView list = main.getFragmentManager().findFragmentByTag("mall").getView().findViewById(R.id.mall_card_list);
        TestSupport.waitUntil(() -> rows(list) != null && rows(list).getCount() > 0);
        assertEquals(1, ((CarefreeCardBean) rows(list).getItem(0)).version_type);

        // No tel is stored yet, so tapping a card starts the login screen with flag mall; once tel
        // is saved, the same tap starts the buy screen carrying the tapped card.
        rows(list).getView(0, null, list).findViewById(R.id.card_bg).performClick();
        // getNextStartedActivity consumes each started intent, so each click is checked against
        // its own intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("mall", next.getStringExtra("flag"));
        PLPLocalStorage.getSington().savebyKey(app, "tel", "13800000000");
        rows(list).getView(0, null, list).findViewById(R.id.card_bg).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWorryFreeBuy.class.getName(), next.getComponent().getClassName());
        assertEquals(((CarefreeCardBean) rows(list).getItem(0)).id, ((CarefreeCardBean) next.getSerializableExtra("data")).id);

        // pull to refresh loads the cards again
        final BaseAdapter old = rows(list);
        // A down at y 10, a move to y 1000 and an up pull the list far down, which starts a
        // reload; the wait asks for a new adapter object, so the refresh replaces the adapter
        // instead of updating the old one.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1000, 0));
        TestSupport.waitUntil(() -> rows(list) != old && rows(list).getCount() > 0);
        // a reply without data gives an empty list
        ((MallFragment) main.getFragmentManager().findFragmentByTag("mall")).onFinish("{\"code\":1,\"msg\":\"成功\"}", XNRNetworkType.GETMALL);
        assertEquals(0, rows(list).getCount());

        TextView right = main.findViewById(R.id.main_top).findViewById(R.id.top_right_btn);
        // The main title's right button shows the expected label and opens
        // ActivityMyWorryFreeCard, and the city button opens ActivityWebView with source vip.
        assertEquals("卡管理", right.getText().toString());
        right.performClick();
        assertEquals(ActivityMyWorryFreeCard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_top).findViewById(R.id.top_city_btn).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("vip", next.getStringExtra("source"));
    }
}
