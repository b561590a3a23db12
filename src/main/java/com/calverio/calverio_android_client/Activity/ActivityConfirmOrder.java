/*
 * Builds and submits an order from the locally stored cart, a chosen address, a service date and
 * time, a worker level, an optional coupon, the delivery fee for the city and a remark. Choices
 * made on other screens come back through onActivityResult, and server answers come through
 * onFinish, which branches on XNRNetworkType for the fee, the coupon list, an address refresh and
 * the order itself. refreshCart rebuilds the list and asks for coupons again whenever the cart
 * changes, and showTotal recomputes the price each time one of its inputs changes. A successful
 * submission clears the cart, hands the order JSON to PAYActivity and closes this screen.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.QuickOrderAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Model.CartInfo;
import com.calverio.calverio_android_client.Model.CouponBean;
import com.calverio.calverio_android_client.Popview.PopChooseMaster;
import com.calverio.calverio_android_client.Popview.SHOderTimePicker;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.ToastUtil;
import com.calverio.calverio_android_client.Utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：购物车、地址、时间、师傅等级、优惠券、无忧卡、配送费、备注、总价
 */
public class ActivityConfirmOrder extends BaseActivity implements View.OnClickListener,
        XNRNetworkListener, QuickOrderAdapter.CartChangedListener {

    /**
     * Sent as the "source" extra to the address, coupon and card screens so they can tell they
     * were opened to pick; ActivityAddressManage, for one, then returns the clicked address.
     */
    public static String CONFIRMORDERFLAG = "confirmorder";

    private View confirm_order_top;
    private TextView top_title;
    private Button back_btn;
    private ListView confirm_order_list;
    private TextView confirm_order_address_tv, confirm_order_time_tv, confirm_order_master_tv,
            confirm_order_coupon_tv, confirm_order_card_tv, confirm_order_fee_tv, confirm_order_total_tv;
    private EditText confirm_order_remark_et;
    private Button confirm_order_btn;

    private XNRNetworkManager xnrNetworkManager;
    private List<CartInfo> cartList;
    /**
     * Null until a stored default is found or the user picks one; the card screen and submission
     * are refused while it is null.
     */
    private AddressInfoBean addressInfoBean;
    /**
     * Null until the GETCOUPON answer or the coupon screen's result arrives; the coupon row does
     * nothing while it is null.
     */
    private List<CouponBean> coupons;
    /**
     * Id of the chosen coupon; -1 means none and is sent as an empty coupon_id.
     */
    private int selectid = -1;
    /**
     * Sent unchanged in the order; ydate starts as Utils.getCurrentStamp() in string form and
     * ytime as the any-time label, until the time picker replaces both.
     */
    private String ydate, ytime;
    /**
     * Stays 0 until the master popup reports a choice, and 0 is what gets sent if none is made.
     */
    private int workerlevel;
    /**
     * Kept as a string because it is shown and sent as received; showTotal parses it, and it stays
     * "0" if the fee request fails.
     */
    private String fee = "0";
    /**
     * The same code is used for the fee request and in the order, so both refer to one city.
     */
    private String citycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_confirm_order);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initView();
        initData();
    }

    private void initView() {
        confirm_order_top = findViewById(R.id.confirm_order_top);
        top_title = (TextView) confirm_order_top.findViewById(R.id.top_title);
        top_title.setText(Constant.QUICKORDER);
        back_btn = (Button) confirm_order_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        confirm_order_list = (ListView) findViewById(R.id.confirm_order_list);
        confirm_order_address_tv = (TextView) findViewById(R.id.confirm_order_address_tv);
        confirm_order_time_tv = (TextView) findViewById(R.id.confirm_order_time_tv);
        confirm_order_master_tv = (TextView) findViewById(R.id.confirm_order_master_tv);
        confirm_order_coupon_tv = (TextView) findViewById(R.id.confirm_order_coupon_tv);
        confirm_order_card_tv = (TextView) findViewById(R.id.confirm_order_card_tv);
        confirm_order_fee_tv = (TextView) findViewById(R.id.confirm_order_fee_tv);
        confirm_order_total_tv = (TextView) findViewById(R.id.confirm_order_total_tv);
        confirm_order_remark_et = (EditText) findViewById(R.id.confirm_order_remark_et);
        confirm_order_btn = (Button) findViewById(R.id.confirm_order_btn);
        confirm_order_btn.setText(Constant.CONFIRMORDER);
        confirm_order_btn.setOnClickListener(this);
        findViewById(R.id.confirm_order_address_bg).setOnClickListener(this);
        findViewById(R.id.confirm_order_time_bg).setOnClickListener(this);
        findViewById(R.id.confirm_order_master_bg).setOnClickListener(this);
        findViewById(R.id.confirm_order_coupon_bg).setOnClickListener(this);
        findViewById(R.id.confirm_order_card_bg).setOnClickListener(this);
    }

    private void initData() {
        // 默认今天任意时间
        ydate = String.valueOf(Utils.getCurrentStamp());
        ytime = "任意时间";
        confirm_order_time_tv.setText("今天 " + ytime);
        confirm_order_master_tv.setText(Constant.NOCHOOSE);

        // Starts from the default address stored by ActivityAddressManage, which may be null.
        addressInfoBean = ActivityAddressManage.getDefultAddress(this);
        showAddress();
        // Also sends the coupon request for the current cart.
        refreshCart();

        Map<String, String> map = new HashMap<>();
        citycode = PLPLocalStorage.getSington().getCityCode(this);
        // 定位失败时首页按010加载
        if (citycode.equals("")) {
            citycode = "010";
        }
        map.put("citycode", citycode);
        // Only the fee request opens a progress dialog; the coupon request from refreshCart runs
        // without one.
        xnrNetworkManager.startProgressDialog(this);
        xnrNetworkManager.getPsFee(this, map, this);
    }

    private void showAddress() {
        if (addressInfoBean == null) {
            confirm_order_address_tv.setText("请选择地址");
            confirm_order_card_tv.setText(Constant.NOCHOOSE);
        } else {
            // Name plus the label Constant.SEX[sex] and the phone on the first line, then city,
            // area and street on the second; sex must be a valid index into Constant.SEX.
            confirm_order_address_tv.setText(addressInfoBean.name + Constant.SEX[addressInfoBean.sex] + "  "
                    + addressInfoBean.tel + "\n" + addressInfoBean.cityname + addressInfoBean.areaname
                    + addressInfoBean.address);
            // Only vip 1 selects CARDSTATUS[1]; 0, 2 or any other value shows CARDSTATUS[0].
            confirm_order_card_tv.setText(Constant.CARDSTATUS[addressInfoBean.vip == 1 ? 1 : 0]);
        }
    }

    /**
     * 购物车变了：列表、优惠券（按购物车查）、总价
     */
    private void refreshCart() {
        // Reread from ActivitySortInfo.getCart every time, so the list follows storage after
        // addCart or deleteCart.
        cartList = ActivitySortInfo.getCart(this);
        // 新的adapter不复用旧行，旧行的工号监听不会写到别的位置
        QuickOrderAdapter quickOrderAdapter = new QuickOrderAdapter(this, cartList);
        quickOrderAdapter.setCartChangedListener(this);
        confirm_order_list.setAdapter(quickOrderAdapter);
        // Each row is inflated and measured with measure(0, 0), which asks for its unconstrained
        // size, and the heights plus one divider per row are summed so the ListView gets exactly
        // the height to show every row. With 3 rows of 120px and a 1px divider the height is 3 ×
        // 121 = 363.
        int height = 0;
        for (int i = 0; i < cartList.size(); i++) {
            View item = quickOrderAdapter.getView(i, null, confirm_order_list);
            item.measure(0, 0);
            height += item.getMeasuredHeight() + confirm_order_list.getDividerHeight();
        }
        ViewGroup.LayoutParams layoutParams = confirm_order_list.getLayoutParams();
        layoutParams.height = height;
        confirm_order_list.setLayoutParams(layoutParams);

        // Coupons depend on the cart, so the choice is dropped and the total shows no discount
        // until a new list arrives and a coupon is chosen again.
        coupons = null;
        selectid = -1;
        confirm_order_coupon_tv.setText("");
        Map<String, String> map = new HashMap<>();
        // The cart is sent in the form ActivityMyCoupon.translationUploadData produces from
        // cartList.
        map.put("data", ActivityMyCoupon.translationUploadData(cartList));
        xnrNetworkManager.getCoupon(this, map, this);
        showTotal();
    }

    private void showTotal() {
        // Only items with paytype 1 count, each as money × count; the coupon is taken off with a
        // floor of 0 and the fee is added afterwards, so a coupon never reduces the fee. E.g.
        // items of 30 and 20, a coupon of 60 and a fee of 5 give max(0, 50 - 60) + 5 = 5.
        float total = 0;
        for (CartInfo cartInfo : cartList) {
            if (cartInfo.paytype == 1) {
                total += cartInfo.money * cartInfo.count;
            }
        }
        CouponBean coupon = getSelectCoupon(coupons, selectid);
        if (coupon != null) {
            total = Math.max(0, total - Float.parseFloat(coupon.money));
        }
        total += Float.parseFloat(fee);
        confirm_order_total_tv.setText(Constant.TOTALPRICE + "￥" + total);
    }

    /** The coupon of the list whose id is selectid, or null. */
    static CouponBean getSelectCoupon(List<CouponBean> coupons, int selectid) {
        // Linear search by id; a null list or an id that matches no coupon gives null.
        if (coupons != null) {
            for (CouponBean couponBean : coupons) {
                if (couponBean.id == selectid) {
                    return couponBean;
                }
            }
        }
        return null;
    }

    private void showCoupon() {
        CouponBean coupon = getSelectCoupon(coupons, selectid);
        if (coupon != null) {
            // With a coupon chosen the row shows its discount; otherwise it shows how many coupons
            // the list holds.
            confirm_order_coupon_tv.setText(Constant.SUBPRICE + coupon.money);
        } else {
            confirm_order_coupon_tv.setText(coupons.size() + Constant.CANUSE);
        }
        showTotal();
    }

    @Override
    public void onCartChanged(View view, int position) {
        // The add button calls addCart for that position; any other view calls deleteCart.
        if (view.getId() == R.id.add) {
            PLPLocalStorage.getSington().addCart(this, position);
        } else {
            PLPLocalStorage.getSington().deleteCart(this, position);
        }
        // Runs after every change so the list, the coupon list and the total follow the stored
        // cart.
        refreshCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.confirm_order_address_bg:
                Intent address = new Intent();
                address.putExtra("source", CONFIRMORDERFLAG);
                address.setClass(this, ActivityAddressManage.class);
                // The request code equals the result code the address screen sets on a pick, so
                // onActivityResult checks both against PICKADDRESS.
                startActivityForResult(address, ActivityAddressManage.PICKADDRESS);
                break;
            case R.id.confirm_order_time_bg:
                SHOderTimePicker shOderTimePicker = new SHOderTimePicker(this);
                shOderTimePicker.setListener(new SHOderTimePicker.SHOderTimePickerListener() {
                    @Override
                    public void onSelectedTime(String total, String date, String time) {
                        // The picker's values replace the defaults set in initData, and the label
                        // shows the picker's combined text.
                        ydate = date;
                        ytime = time;
                        confirm_order_time_tv.setText(total);
                    }
                });
                shOderTimePicker.show();
                break;
            case R.id.confirm_order_master_bg:
                PopChooseMaster popChooseMaster = new PopChooseMaster(this);
                popChooseMaster.setSelectMasterListener(new PopChooseMaster.SelectMasterListener() {
                    @Override
                    public void onSelectMaster(int masterType) {
                        workerlevel = masterType;
                        confirm_order_master_tv.setText(Constant.SELECTED);
                    }
                });
                popChooseMaster.show();
                break;
            case R.id.confirm_order_coupon_bg:
                // Ignored until a coupon list has arrived.
                if (coupons != null) {
                    Intent coupon = new Intent();
                    coupon.putExtra("source", CONFIRMORDERFLAG);
                    // The whole list goes along with the current selection, and the list that
                    // comes back replaces this one in onActivityResult.
                    coupon.putExtra("data", (Serializable) coupons);
                    coupon.putExtra("selectid", selectid);
                    coupon.setClass(this, ActivityMyCoupon.class);
                    startActivityForResult(coupon, 1302);
                }
                break;
            case R.id.confirm_order_card_bg:
                // The card screen needs an address, so the current one is passed along with the
                // pick flag.
                if (addressInfoBean == null) {
                    ToastUtil.show(this, "请选择地址");
                } else {
                    Intent card = new Intent();
                    card.putExtra("source", CONFIRMORDERFLAG);
                    card.putExtra("address", addressInfoBean);
                    card.setClass(this, ActivityMyWorryFreeCard.class);
                    startActivityForResult(card, ActivityMyWorryFreeCard.MYCARD);
                }
                break;
            case R.id.confirm_order_btn:
                // Checks run in order: an address first, then a non-empty cart; only when both
                // pass is the order sent.
                if (addressInfoBean == null) {
                    ToastUtil.show(this, "请选择地址");
                } else if (cartList.size() == 0) {
                    ToastUtil.show(this, "请选择服务项目");
                } else {
                    Map<String, String> map = new HashMap<>();
                    // The cart is sent as the raw stored string from getCart, not as the parsed
                    // cartList.
                    map.put("cart", PLPLocalStorage.getSington().getCart(this));
                    map.put("address_id", String.valueOf(addressInfoBean.iid));
                    map.put("ydate", ydate);
                    map.put("ytime", ytime);
                    map.put("workerlevel", String.valueOf(workerlevel));
                    map.put("coupon_id", selectid == -1 ? "" : String.valueOf(selectid));
                    // Always sent empty; the card row only reflects the address's vip flag.
                    map.put("vipcard_id", "");
                    map.put("remark", confirm_order_remark_et.getText().toString());
                    map.put("fee", fee);
                    map.put("citycode", citycode);
                    xnrNetworkManager.startProgressDialog(this);
                    xnrNetworkManager.rightNowOrder(this, map, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is applied only when both codes match; leaving the address screen by back returns
        // no pick and is ignored.
        if (requestCode == ActivityAddressManage.PICKADDRESS && resultCode == ActivityAddressManage.PICKADDRESS) {
            addressInfoBean = (AddressInfoBean) data.getSerializableExtra("data");
            showAddress();
        } else if (requestCode == 1302 && resultCode == 1302) {
            // Both the list and the chosen id come back; a missing id gives -1, i.e. no coupon.
            coupons = (List<CouponBean>) data.getSerializableExtra("data");
            selectid = data.getIntExtra("id", -1);
            showCoupon();
        } else if (requestCode == ActivityMyWorryFreeCard.MYCARD) {
            // 无忧卡页面可能把卡绑到了这个地址
            xnrNetworkManager.findAddress(this, this);
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.GETPSFEE) {
            try {
                // A missing fee key gives "0"; on a parse error fee keeps its previous value, and
                // the label and total are refreshed either way.
                fee = new JSONObject(respond).getJSONObject("data").optString("fee", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            confirm_order_fee_tv.setText(Constant.PRICEF + fee);
            showTotal();
        } else if (type == XNRNetworkType.GETCOUPON) {
            // Replaces the list but not selectid, which refreshCart has already reset to -1.
            coupons = new CouponBean().translationData(respond);
            showCoupon();
        } else if (type == XNRNetworkType.FINDADDRESS) {
            try {
                JSONArray array = new JSONObject(respond).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Only the vip flag of the current address is taken from the new list; its
                    // other fields and all other addresses are left alone.
                    if (addressInfoBean != null && array.getJSONObject(i).optInt("id") == addressInfoBean.iid) {
                        addressInfoBean.vip = array.getJSONObject(i).optInt("vip");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showAddress();
        } else if (type == XNRNetworkType.RIGHTNOWORDER) {
            // The cart is cleared as soon as the answer arrives, before the response is parsed.
            PLPLocalStorage.getSington().clearCart(this);
            try {
                // 和订单列表的待付款订单一样交给支付页面
                JSONObject jsonObject = new JSONObject(respond);
                JSONObject data = jsonObject.optJSONObject("data");
                // Copies order_no, name and childcount under the keys order_child_no, typename and
                // count.
                data.putOpt("order_child_no", data.optString("order_no"));
                data.putOpt("typename", data.optString("name"));
                data.put("count", data.optString("childcount"));
                Intent payintent = new Intent();
                // data is the object held inside jsonObject, so the whole response goes to the pay
                // screen with the copied keys included.
                payintent.putExtra("info", jsonObject.toString());
                payintent.setClass(this, PAYActivity.class);
                startActivity(payintent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Finishes even if parsing failed, so this screen closes after any order answer.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xnrNetworkManager.destroyNetwork(this);
    }
}
