/*
 * Covers the orders tab of ActivityMain, the child order detail and service log screens, the
 * SHRichText bracket marker, and the evaluation screen, each against a ShopServer started for each
 * test. The order lists wrap their rows in HeaderViewListAdapter, so rows() unwraps them. count()
 * returns -1 while no adapter is set, which lets a wait tell an unloaded list from a loaded empty
 * one. serverOrder reads an order back through the app's getChildOrder request to confirm what a
 * screen's action changed on the server. Tests that need a user save the phone number before
 * building a screen, and the logged-out test saves none.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityChildOrderInfo;
import com.calverio.calverio_android_client.Activity.ActivityChildOrderLog;
import com.calverio.calverio_android_client.Activity.ActivityEvaluate;
import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.PAYActivity;
import com.calverio.calverio_android_client.Adapter.EvaluateAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.RichText.SHRichText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab, order details and the service log, and evaluation. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
    private ShopServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Adapter rows(ListView list) {
        // The cast only holds once the list has wrapped its adapter with a header or footer.
        // Before any adapter is set, this returns null.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        // -1 means no adapter yet, which keeps it apart from a loaded list with zero rows.
        return rows(list) == null ? -1 : rows(list).getCount();
    }

    private static void confirmDialog() {
        // The OK button is a view inside the latest dialog's custom layout, so it is found and
        // clicked by id.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn).performClick();
    }

    private JSONObject serverOrder(String orderNo) throws Exception {
        final String[] answer = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("orderno", orderNo);
        XNRNetworkManager.getInstance().getChildOrder(ctx, map, (String result, XNRNetworkType type) -> answer[0] = result);
        TestSupport.waitUntil(() -> answer[0] != null);
        return new JSONObject(answer[0]).getJSONObject("data");
    }

    private ActivityMain ordersTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.bottom_order_bg).performClick();
        // Idling runs the work the tab switch posted before the test looks at the tab's views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void loggedOutOrdersTabAsksForLogin() throws Exception {
        ActivityMain main = ordersTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_no_login).getVisibility());
        main.findViewById(R.id.order_right_now_login_btn).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("order", login.getStringExtra("flag"));
    }

    @Test
    public void ordersFilterRefreshPayAndDelete() throws Exception {
        PLPLocalStorage.getSington().savebyKey(ctx, "tel", "13800000000");
        final ActivityMain main = ordersTab();
        final MyListView list = (MyListView) main.findViewById(R.id.order_list);
        // a tab tapped before the list arrives is applied when it does
        main.findViewById(R.id.order_wait_pay_tv).performClick();
        // The list arrives with the wait-pay filter already applied, so it holds 1 row.
        TestSupport.waitUntil(() -> count(list) == 1);

        // one seeded order per status
        int[] tabs = {R.id.order_wait_pay_tv, R.id.order_doing_tv, R.id.order_evaluate_tv,
                R.id.order_finished_tv, R.id.order_cancel_tv, R.id.order_all_tv};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // Five seeded orders, one per status, give 1 row on each status tab and 5 on the all
            // tab.
            assertEquals(tab == R.id.order_all_tv ? 5 : 1, count(list));
        }
        // The loop ends on the all tab, whose bottom bar is shown while the cancel tab's bar is
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_all_bottom).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.order_cancel_bottom).getVisibility());

        // pull to refresh shows what changed on the server meanwhile
        final boolean[] gone = new boolean[1];
        Map<String, String> map = new HashMap<>();
        map.put("order_no", "202501010005");
        // Order 202501010005 is deleted on the server behind the screen's back, so only a refresh
        // can remove it from the list.
        XNRNetworkManager.getInstance().deleteParentOrder(ctx, map, (String result, XNRNetworkType type) -> gone[0] = true);
        TestSupport.waitUntil(() -> gone[0]);
        // All three events share one timestamp. Only the drag from y 10 down to 600 matters for
        // the pull.
        long t = SystemClock.uptimeMillis();
        // a finger that starts on a row
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        // Five orders minus the one deleted on the server leaves 4.
        TestSupport.waitUntil(() -> count(list) == 4);

        // an unpaid order goes to payment with its detail
        main.findViewById(R.id.order_wait_pay_tv).performClick();
        rows(list).getView(0, null, list).findViewById(R.id.item_order_btn).performClick();
        // The payment screen starts after an asynchronous step, so the test waits until an intent
        // is queued.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PAYActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject info = new JSONObject(pay.getStringExtra("info")).getJSONObject("data");
        assertEquals("202501010001", info.getString("order_child_no"));
        assertEquals("1", info.getString("count"));

        // a finished order is deleted after confirmation
        main.findViewById(R.id.order_finished_tv).performClick();
        rows(list).getView(0, null, list).findViewById(R.id.item_order_btn).performClick();
        confirmDialog();
        // The wait is for 0 rows on a loaded list, not for -1, and the empty-list tip must then
        // show.
        TestSupport.waitUntil(() -> count(list) == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_order_tip_tv).getVisibility());
        main.findViewById(R.id.order_all_tv).performClick();
        // The all tab shows 3: five seeded, minus the one deleted on the server, minus the
        // finished one deleted here.
        assertEquals(3, count(list));
    }

    @Test
    public void orderDetailsConfirmServiceAndOpenLog() throws Exception {
        PLPLocalStorage.getSington().savebyKey(ctx, "tel", "13800000000");
        // The detail screen takes the parent order number in its data extra.
        Intent intent = new Intent(ctx, ActivityChildOrderInfo.class).putExtra("data", "202501010002");
        final ActivityChildOrderInfo info = Robolectric.buildActivity(ActivityChildOrderInfo.class, intent).setup().get();
        final MyListView list = (MyListView) info.findViewById(R.id.child_order_info_lists);
        // Three rows: row 0 carries the order status and rows 1 and 2 are its two services, as the
        // positions used below show.
        TestSupport.waitUntil(() -> count(list) == 3);
        TextView status = (TextView) rows(list).getView(0, null, list).findViewById(R.id.order_info_status);
        assertEquals("进行中", status.getText().toString());

        // the second service waits for confirmation
        rows(list).getView(2, null, list).findViewById(R.id.item_order_info_ok_server).performClick();
        // The old adapter is kept so the wait can see the list rebuilt with a new adapter after
        // the server answers.
        final Adapter before = rows(list);
        confirmDialog();
        TestSupport.waitUntil(() -> rows(list) != before);
        TextView second = (TextView) rows(list).getView(2, null, list).findViewById(R.id.item_order_info_status);
        assertEquals("已完成", second.getText().toString());
        // Confirming service row 2 sets child index 1 to status 3 on the server.
        assertEquals(3, serverOrder("202501010002").getJSONArray("child").getJSONObject(1).getInt("status"));

        // Clicking the first service row opens its log. The log lists two entries and shows the
        // order number with the suffix -1.
        rows(list).getView(1, null, list).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(ActivityChildOrderLog.class.getName(), open.getComponent().getClassName());
        final Activity log = Robolectric.buildActivity(ActivityChildOrderLog.class, open).setup().get();
        final ListView logs = (ListView) log.findViewById(R.id.child_order_log_list);
        TestSupport.waitUntil(() -> logs.getAdapter() != null);
        assertEquals(2, logs.getAdapter().getCount());
        assertEquals("订单编号：202501010002-1",
                ((TextView) log.findViewById(R.id.child_order_log_no)).getText().toString());
    }

    @Test(timeout = 10000)
    public void logTextMarksItsBracketsAndKeepsAnOpenOne() {
        // The last opening bracket has no closing one. The text must come back unchanged and the
        // call must return within the timeout.
        assertEquals("师傅【张三】已出发【备注", new SHRichText().getSpanString("师傅【张三】已出发【备注", "【", "】").toString());
    }

    @Test
    public void evaluateSubmitsRatings() throws Exception {
        PLPLocalStorage.getSington().savebyKey(ctx, "tel", "13800000000");
        // before the order has arrived, submitting does nothing
        ActivityEvaluate early = Robolectric.buildActivity(ActivityEvaluate.class).setup().get();
        // The submit button is the right button of the top bar inside evaluate_top.
        early.findViewById(R.id.evaluate_top).findViewById(R.id.top_right_btn).performClick();
        assertFalse(early.isFinishing());

        Intent intent = new Intent(ctx, ActivityEvaluate.class).putExtra("data", "202501010003");
        final ActivityEvaluate evaluate = Robolectric.buildActivity(ActivityEvaluate.class, intent).setup().get();
        final MyListView list = (MyListView) evaluate.findViewById(R.id.evaluate_list);
        // Order 202501010003 has one service to rate.
        TestSupport.waitUntil(() -> count(list) == 1);

        View row = rows(list).getView(0, null, list);
        ((RatingBar) row.findViewById(R.id.item_evaluate_rate_rb)).setRating(5);
        ((RatingBar) row.findViewById(R.id.item_evaluate_qua_rb)).setRating(4);
        ((RatingBar) row.findViewById(R.id.item_evaluate_server_rb)).setRating(3);
        // a row bound again to another service shows that service's stars
        List<ChildOrderBean> two = Arrays.asList(new ChildOrderBean(), new ChildOrderBean());
        // A separate adapter over two blank beans checks recycling. The view built for bean 0 is
        // rebound to bean 1 and shows 0 stars, while bean 0 keeps the 5 set through that view.
        EvaluateAdapter adapter = new EvaluateAdapter(ctx, two);
        View recycled = adapter.getView(0, null, list);
        ((RatingBar) recycled.findViewById(R.id.item_evaluate_rate_rb)).setRating(5);
        adapter.getView(1, recycled, list);
        assertEquals(0, ((RatingBar) recycled.findViewById(R.id.item_evaluate_rate_rb)).getRating(), 0);
        assertEquals(5, two.get(0).rate, 0);

        ((RatingBar) evaluate.findViewById(R.id.item_evaluate_all_rb)).setRating(4);
        // Four overall stars set the matching word in item_evaluate_all_tv.
        assertEquals("很好", ((TextView) evaluate.findViewById(R.id.item_evaluate_all_tv)).getText().toString());
        ((TextView) evaluate.findViewById(R.id.evaluate_suggest_et)).setText("师傅很专业");
        evaluate.findViewById(R.id.evaluate_top).findViewById(R.id.top_right_btn).performClick();
        TestSupport.waitUntil(evaluate::isFinishing);
        // 1402 is the result code the evaluation screen is expected to finish with.
        assertEquals(1402, shadowOf(evaluate).getResultCode());

        JSONObject order = serverOrder("202501010003");
        // On the server the order reaches status 4 with star 4.0 and the comment. Its single
        // service holds rate, quality and service stars joined as 5.0,4.0,3.0.
        assertEquals(4, order.getInt("status"));
        assertEquals("4.0", order.getString("star"));
        assertEquals("师傅很专业", order.getString("comment"));
        assertEquals("5.0,4.0,3.0", order.getJSONArray("child").getJSONObject(0).getString("star"));
    }
}
