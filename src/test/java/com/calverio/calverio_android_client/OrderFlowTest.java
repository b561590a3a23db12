/*
 * Walks the ordering path under Robolectric against a ShopServer started for each test. The path
 * covers the category screen opened from the main grid, cart changes there and in the cart popup,
 * the login gate before ordering, the confirm screen with address, coupon and master numbers, and
 * the payment screen with its result. The cart lives in PLPLocalStorage as a JSON array string, so
 * cartLine re-reads it on every call and the checks always see the stored state. serverOrder reads
 * an order back through the app's own getChildOrder request. PayStandIn decides whether a payment
 * succeeds, and tearDown puts it back to unpaid so a paid setting never carries into another test.
 */
package com.calverio.calverio_android_client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityConfirmOrder;
import com.calverio.calverio_android_client.Activity.ActivityMain;
import com.calverio.calverio_android_client.Activity.ActivityMyCoupon;
import com.calverio.calverio_android_client.Activity.ActivityPayResult;
import com.calverio.calverio_android_client.Activity.ActivitySortInfo;
import com.calverio.calverio_android_client.Activity.PAYActivity;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.OrderFragment;
import com.calverio.calverio_android_client.Model.SortInfoBean;
import com.calverio.calverio_android_client.MyListView.EListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.PayStandIn;
import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category screen and cart, confirming an order, and paying. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    private ShopServer server;
    private Context ctx;
    /**
     * A single storage object serves every test. The tests write the phone, cart lines and address
     * they need through it.
     */
    private PLPLocalStorage storage = PLPLocalStorage.getSington();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PayStandIn.setPaid(false);
        server.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // The decor view is the window's root, so any view in the activity can be found from it.
        return text(a.getWindow().getDecorView(), id);
    }

    private JSONObject cartLine(int id) throws Exception {
        // getPos turns the service id into the index of its line in the stored array.
        return new JSONArray(storage.getCart(ctx)).getJSONObject(storage.getPos(ctx, id));
    }

    /** The order as the stand-in server holds it, asked through the app's own request. */
    private JSONObject serverOrder(String orderNo) throws Exception {
        // answer stays null until the listener runs. The data object of the reply is the order
        // together with its child lines.
        final String[] answer = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("orderno", orderNo);
        XNRNetworkManager.getInstance().getChildOrder(ctx, map, (String result, XNRNetworkType type) -> answer[0] = result);
        TestSupport.waitUntil(() -> answer[0] != null);
        return new JSONObject(answer[0]).getJSONObject("data");
    }

    @Test
    public void gridCellOpensCategoryListsFollowAndCartChanges() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView grid = (ListView) main.findViewById(R.id.main_sort_lv);
        // The grid gets its adapter only after the categories arrive from the server, so no row
        // can be built before this wait.
        TestSupport.waitUntil(() -> grid.getAdapter() != null);
        ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter().getView(0, null, grid)
                .findViewById(R.id.item_main_sort_rl1).performClick();
        // Under Robolectric the click only records the intent. The category screen is then built
        // from that same intent so it receives the extras.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySortInfo.class.getName(), open.getComponent().getClassName());

        // The first grid cell's category title is expected in the screen's top bar.
        ActivitySortInfo sort = Robolectric.buildActivity(ActivitySortInfo.class, open).setup().get();
        assertEquals("家庭保洁", text(sort.findViewById(R.id.sort_info_top), R.id.top_title));
        ListView left = (ListView) sort.findViewById(R.id.sort_info_left_lv);
        EListView right = (EListView) sort.findViewById(R.id.sort_info_right_lv);
        // two middle categories, each a section row over its services
        assertEquals(2, left.getAdapter().getCount());
        // Five rows come from 2 section rows plus 3 service rows.
        assertEquals(5, right.getAdapter().getCount());

        // a middle category that has no services does not stop the ones after it
        SortInfoBean parsed = new SortInfoBean(new JSONObject("{\"id\":1,\"child\":[{\"id\":11},"
                + "{\"id\":12,\"child\":[{\"id\":121,\"name\":\"空调清洗\"}]}]}"));
        // The first middle category has no child key at all, yet both are parsed and the second
        // keeps its service.
        assertEquals(2, parsed.child.size());
        assertEquals("空调清洗", parsed.child.get(1).child.get(0).name);

        // a left row moves the right list to that category's section
        shadowOf(left).performItemClick(1);
        // Idling runs the scroll posted by the item click before the visible positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // (as far as the short list scrolls)
        assertTrue(right.getFirstVisiblePosition() > 0 && right.getLastVisiblePosition() == 4);
        // the right list stopping at its top marks the first category on the left
        right.onScroll(right, 0, 3, 5);
        right.onScrollStateChanged(right, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        int white = ctx.getResources().getColor(R.color.white);
        // The first left row's background must be a ColorDrawable of the white colour resource.
        assertEquals(white, ((ColorDrawable) left.getAdapter().getView(0, null, left).getBackground()).getColor());

        // Row 1 is the first service under the first section. Its cart line is found under id 111.
        View row = right.getAdapter().getView(1, null, right);
        row.findViewById(R.id.add).performClick();
        row.findViewById(R.id.add).performClick();
        // Two adds give count 2 while money stays at the unit price of 80. The line also records
        // its middle category 11 and top category 1.
        assertEquals(2, cartLine(111).getInt("count"));
        assertEquals("80", cartLine(111).getString("money"));
        assertEquals(11, cartLine(111).getInt("midtypeid"));
        assertEquals(1, cartLine(111).getInt("typeid"));
        row.findViewById(R.id.sub).performClick();
        assertEquals(1, cartLine(111).getInt("count"));
        // After one sub the count is 1, and the total of 1 × 80 shows as ￥80.0.
        assertEquals("1", text(sort, R.id.sort_info_cart_count));
        assertEquals("￥80.0", text(sort, R.id.sort_info_total));

        // the cart popup changes the counts too
        sort.findViewById(R.id.sort_info_cart_count).performClick();
        // The popup is found through the application shadow because it is not one of the
        // activity's views.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView cart = (ListView) pop.getContentView().findViewById(R.id.cart_list);
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.add).performClick();
        assertEquals(2, cartLine(111).getInt("count"));
        assertEquals("2", text(sort, R.id.sort_info_cart_count));
        // One freshly built line view takes both subs. Going from 2 to 0 removes the line, so the
        // stored cart becomes an empty array and the popup list has no rows.
        View line = cart.getAdapter().getView(0, null, cart);
        line.findViewById(R.id.sub).performClick();
        line.findViewById(R.id.sub).performClick();
        assertEquals("[]", storage.getCart(ctx));
        assertEquals(0, cart.getAdapter().getCount());

        // ordering needs a cart, then a login
        View order = sort.findViewById(R.id.sort_info_order_btn);
        // With the cart empty, the order button only toasts and starts nothing.
        order.performClick();
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
        // The row built earlier still adds the service back, so the next click goes on to the
        // login screen.
        row.findViewById(R.id.add).performClick();
        order.performClick();
        Intent login = shadowOf(sort).getNextStartedActivity();
        assertEquals("order", login.getStringExtra("flag"));
        // Answering the login with result code ORDERFRAGMENT + 1 and an empty intent is expected
        // to open the confirm screen straight away.
        shadowOf(sort).receiveResult(login, OrderFragment.ORDERFRAGMENT + 1, new Intent());
        assertEquals(ActivityConfirmOrder.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
    }

    private ActivityConfirmOrder confirmScreen(boolean withAddress) throws Exception {
        storage.savebyKey(ctx, "tel", "13800000000");
        storage.saveCartInfo(ctx, new JSONObject("{\"childtypeid\":111,\"name\":\"日常保洁(2小时)\",\"money\":\"80\","
                + "\"paytype\":1,\"count\":2,\"typeid\":1,\"midtypeid\":11}"));
        if (withAddress) {
            storage.setDefultAddress(ctx, "{\"id\":1,\"name\":\"小王\",\"tel\":\"13800000000\",\"sex\":0,"
                    + "\"cityname\":\"北京\",\"areaname\":\"朝阳区\",\"address\":\"建国路88号\",\"vip\":0,\"status\":1}");
        }
        final ActivityConfirmOrder confirm = Robolectric.buildActivity(ActivityConfirmOrder.class).setup().get();
        TestSupport.waitUntil(() -> text(confirm, R.id.confirm_order_fee_tv).length() > 0
                && text(confirm, R.id.confirm_order_coupon_tv).length() > 0);
        return confirm;
    }

    @Test
    public void confirmOrderWithCouponPlacesOrderAndClearsCart() throws Exception {
        final ActivityConfirmOrder confirm = confirmScreen(true);
        assertEquals("￥ 10", text(confirm, R.id.confirm_order_fee_tv));
        assertEquals("1张可用", text(confirm, R.id.confirm_order_coupon_tv));
        // The total of 170.0 is 2 × 80 for the service plus the fee of 10.
        assertEquals("预约总价：   ￥170.0", text(confirm, R.id.confirm_order_total_tv));

        confirm.findViewById(R.id.confirm_order_coupon_bg).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ActivityMyCoupon.class.getName(), pick.getComponent().getClassName());
        assertEquals(ActivityConfirmOrder.CONFIRMORDERFLAG, pick.getStringExtra("source"));
        // The coupon screen's answer returns the data extra it was given, with coupon id 1, under
        // request code 1302.
        Intent picked = new Intent().putExtra("data", pick.getSerializableExtra("data")).putExtra("id", 1);
        shadowOf(confirm).receiveResult(pick, 1302, picked);
        assertEquals("优惠减免：￥20", text(confirm, R.id.confirm_order_coupon_tv));
        // With the coupon of 20 applied, the total becomes 170 − 20 = 150.0.
        assertEquals("预约总价：   ￥150.0", text(confirm, R.id.confirm_order_total_tv));

        ((TextView) confirm.findViewById(R.id.confirm_order_remark_et)).setText("请带鞋套");
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        // Placing the order finishes the confirm screen, and only then are the payment intent and
        // the empty cart checked.
        TestSupport.waitUntil(confirm::isFinishing);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PAYActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("[]", storage.getCart(ctx));

        // The payment screen gets the server's whole reply as a JSON string in the info extra. Its
        // data part names the child order that is read back below.
        JSONObject info = new JSONObject(pay.getStringExtra("info")).getJSONObject("data");
        JSONObject order = serverOrder(info.getString("order_child_no"));
        // On the server the new order has status 1, the discounted pay money of 150, the remark
        // typed above, and count 2 on its line.
        assertEquals(1, order.getInt("status"));
        assertEquals("150", order.getString("paymoney"));
        assertEquals("请带鞋套", order.getString("remark"));
        assertEquals(2, order.getJSONArray("child").getJSONObject(0).getInt("count"));
    }

    @Test
    public void masterNumberStaysWithItsCartLine() throws Exception {
        storage.saveCartInfo(ctx, new JSONObject("{\"childtypeid\":112,\"name\":\"深度保洁\",\"money\":\"120\","
                + "\"paytype\":1,\"count\":1,\"typeid\":1,\"midtypeid\":11}"));
        ActivityConfirmOrder confirm = confirmScreen(true);
        ListView lines = (ListView) confirm.findViewById(R.id.confirm_order_list);
        // One row view is reused for both lines, the way ListView recycles views. A typed master
        // number must follow the cart line, not the view.
        View row = lines.getAdapter().getView(0, null, lines);
        ((TextView) row.findViewById(R.id.quick_order_master_no)).setText("A01");
        // the row bound again to the other line shows and changes that line alone
        lines.getAdapter().getView(1, row, lines);
        assertEquals("", text(row, R.id.quick_order_master_no));
        ((TextView) row.findViewById(R.id.quick_order_master_no)).setText("B02");
        // Each cart line keeps the worker_no typed while the view was bound to it.
        assertEquals("A01", cartLine(112).getString("worker_no"));
        assertEquals("B02", cartLine(111).getString("worker_no"));

        // a count change lists the cart again with the numbers typed
        row.findViewById(R.id.add).performClick();
        assertEquals("A01", text(lines.getAdapter().getView(0, null, lines), R.id.quick_order_master_no));
    }

    @Test
    public void confirmOrderWithoutAddressIsRefused() throws Exception {
        // Without a default address, the confirm button must toast, start nothing and leave the
        // stored cart as it was.
        ActivityConfirmOrder confirm = confirmScreen(false);
        confirm.findViewById(R.id.confirm_order_btn).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertFalse(storage.getCart(ctx).equals("[]"));
    }

    /**
     * Builds the payment screen from an info extra shaped like the order reply, whose data holds
     * an order number, count 1 and pay money 90. It waits for the WeChat option to appear and
     * checks the summary built from count and pay money.
     */
    private PAYActivity payScreen() throws Exception {
        storage.savebyKey(ctx, "tel", "13800000000");
        JSONObject data = new JSONObject().put("order_child_no", "202501010001").put("typename", "小王")
                .put("count", "1").put("paymoney", "90");
        Intent intent = new Intent(ctx, PAYActivity.class)
                .putExtra("info", new JSONObject().put("code", 1).put("data", data).toString());
        final PAYActivity pay = Robolectric.buildActivity(PAYActivity.class, intent).setup().get();
        // the stand-in server allows WeChat pay
        TestSupport.waitUntil(() -> pay.findViewById(R.id.pay_weixin).getVisibility() == View.VISIBLE);
        assertEquals("共计1项预约，实付款：￥90", text(pay, R.id.pay_order_money));
        return pay;
    }

    @Test
    public void unpaidAnswerLeavesOrderUnpaid() throws Exception {
        PAYActivity pay = payScreen();
        // No pay option is checked and PayStandIn is still unpaid, so the screen toasts a failure,
        // stays open, and the server keeps the order at status 1.
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals(1, serverOrder("202501010001").getInt("status"));
    }

    @Test
    public void paidOrderShowsResultAndIsPaidOnServer() throws Exception {
        final PAYActivity pay = payScreen();
        ((RadioButton) pay.findViewById(R.id.pay_weixin)).setChecked(true);
        // Makes the payment step report success. tearDown sets it back to unpaid.
        PayStandIn.setPaid(true);
        pay.findViewById(R.id.pay_btn).performClick();
        TestSupport.waitUntil(pay::isFinishing);
        // 6001 is the result code the payment screen is expected to finish with after a successful
        // payment.
        assertEquals(6001, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(ActivityPayResult.class.getName(), result.getComponent().getClassName());
        assertEquals("202501010001", result.getStringExtra("order_child_no"));
        JSONObject order = serverOrder("202501010001");
        // Paying moves the order from status 1 to 2 and sets its line's paytype to 0.
        assertEquals(2, order.getInt("status"));
        assertEquals(0, order.getJSONArray("child").getJSONObject(0).getInt("paytype"));

        // the result screen leads to the order list
        Activity done = Robolectric.buildActivity(ActivityPayResult.class, result).setup().get();
        done.findViewById(R.id.pay_result_order_look).performClick();
        // The look-at-orders button is expected to open the order list with source payresult.
        assertEquals("payresult", shadowOf(done).getNextStartedActivity().getStringExtra("source"));
    }
}
