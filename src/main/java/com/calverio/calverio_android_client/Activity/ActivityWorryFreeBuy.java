/*
 * Either binds an already owned card to an address or buys a card for one, depending on whether
 * "source" is "bind". Both modes start from the default address and can pick another through
 * ActivityAddressManage. Buy mode also fetches usable coupons, lets the user pick one through
 * ActivityMyCoupon and shows the price less that coupon. The bottom button sends BINDADD or
 * BUYVIP, and onFinish handles the replies: a bind closes with MYCARD + 2, and a purchase hands
 * the server's order number and amount to PayStandIn.pay. couponList and selectid are shared by
 * setTotal, the coupon picker and the buy request.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;
import com.calverio.calverio_android_client.Model.CouponBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PayStandIn;

/**
 * Extra "data" is the card. With "source" "bind" an owned card is bound to an address and the
 * screen returns ActivityMyWorryFreeCard.MYCARD + 2; otherwise the card is bought for an address
 * (BUYVIP, paid by Alipay, with an optional coupon).
 */
public class ActivityWorryFreeBuy extends BaseActivity implements View.OnClickListener, XNRNetworkListener {

    /**
     * Request code for the coupon picker, whose success comes back as result code 1302.
     */
    private static final int COUPON = 1400;
    /**
     * Sent as "paytype" in the buy request and passed to PayStandIn.pay, so both use the same
     * value.
     */
    private static final int PAYTYPE = 1;//支付宝

    private View worry_free_buy_top;
    private Button back_btn;
    private TextView top_title;
    private TextView worry_free_buy_name, worry_free_buy_remark, worry_free_buy_cardnum, worry_free_buy_money;
    private TextView worry_free_buy_address_name, worry_free_buy_address;
    private View worry_free_buy_address_rl, worry_free_buy_coupon_rl;
    private TextView worry_free_buy_coupon, worry_free_buy_total;
    private Button worry_free_buy_btn;

    private CarefreeCardBean carefreeCardBean;
    private AddressInfoBean addressInfoBean;
    /**
     * True only when "source" is exactly "bind"; a missing source means buy mode.
     */
    private boolean isBind;
    /**
     * Null until the coupon reply or the picker fills it; the count branch in setTotal needs it
     * non-null.
     */
    private List<CouponBean> couponList;
    /**
     * -1 means no coupon; otherwise it holds the id the picker returned, sent as coupon_id.
     */
    private int selectid = -1;
    private XNRNetworkManager xnrNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_worry_free_buy);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        // initData must run before setData, which reads carefreeCardBean, isBind and
        // addressInfoBean.
        initData();
        initView();
        setData();
    }

    private void initData() {
        carefreeCardBean = (CarefreeCardBean) getIntent().getSerializableExtra("data");
        isBind = "bind".equals(getIntent().getStringExtra("source"));
        // May be null when there is no default; setAddress and the button both check for it.
        addressInfoBean = ActivityAddressManage.getDefultAddress(this);
        if (!isBind) {
            // Bind mode never loads coupons, and its coupon row is hidden.
            xnrNetworkManager.getWorryCardCoupon(this, this);
        }
    }

    private void initView() {
        worry_free_buy_top = findViewById(R.id.worry_free_buy_top);
        back_btn = (Button) worry_free_buy_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) worry_free_buy_top.findViewById(R.id.top_title);
        worry_free_buy_name = (TextView) findViewById(R.id.worry_free_buy_name);
        worry_free_buy_remark = (TextView) findViewById(R.id.worry_free_buy_remark);
        worry_free_buy_cardnum = (TextView) findViewById(R.id.worry_free_buy_cardnum);
        worry_free_buy_money = (TextView) findViewById(R.id.worry_free_buy_money);
        worry_free_buy_address_rl = findViewById(R.id.worry_free_buy_address_rl);
        worry_free_buy_address_rl.setOnClickListener(this);
        worry_free_buy_address_name = (TextView) findViewById(R.id.worry_free_buy_address_name);
        worry_free_buy_address = (TextView) findViewById(R.id.worry_free_buy_address);
        worry_free_buy_coupon_rl = findViewById(R.id.worry_free_buy_coupon_rl);
        worry_free_buy_coupon_rl.setOnClickListener(this);
        worry_free_buy_coupon = (TextView) findViewById(R.id.worry_free_buy_coupon);
        worry_free_buy_total = (TextView) findViewById(R.id.worry_free_buy_total);
        worry_free_buy_btn = (Button) findViewById(R.id.worry_free_buy_btn);
        worry_free_buy_btn.setOnClickListener(this);
    }

    private void setData() {
        worry_free_buy_name.setText(carefreeCardBean.vipname);
        worry_free_buy_remark.setText(carefreeCardBean.remark);
        if (isBind) {
            top_title.setText(Constant.BINDADDRESSTITLE);
            worry_free_buy_cardnum.setText(Constant.CARDNO + carefreeCardBean.cardnum);
            worry_free_buy_money.setVisibility(View.GONE);
            worry_free_buy_coupon_rl.setVisibility(View.GONE);
            worry_free_buy_total.setVisibility(View.GONE);
            worry_free_buy_btn.setText(Constant.BINDADDBTN);
        } else {
            top_title.setText(Constant.BUY_WORRY_FREE);
            worry_free_buy_cardnum.setVisibility(View.GONE);
            worry_free_buy_money.setText(Constant.PRICEF + carefreeCardBean.paymoney);
            // "0" stays until the coupon reply replaces it with the real count.
            worry_free_buy_coupon.setText("0" + Constant.CANUSE);
            worry_free_buy_btn.setText(Constant.BINDADDBUYBTN);
            // No coupon is chosen yet, so the total starts at the full price.
            setTotal();
        }
        setAddress();
    }

    private void setAddress() {
        if (addressInfoBean == null) {
            worry_free_buy_address_name.setText(Constant.CNAME + Constant.NOCHOOSE);
            worry_free_buy_address.setText("请选择地址");
        } else {
            // Province, city, area and street are joined with no separators.
            worry_free_buy_address_name.setText(Constant.CNAME + addressInfoBean.name + "  " + addressInfoBean.tel);
            worry_free_buy_address.setText(Constant.ADDRESS + addressInfoBean.proname + addressInfoBean.cityname
                    + addressInfoBean.areaname + addressInfoBean.address);
        }
    }

    /**
     * Card price less the chosen coupon, never below zero; the server answers the amount to pay.
     */
    private void setTotal() {
        // An unparsable or null price counts as 0 through toMoney.
        double total = toMoney(carefreeCardBean.paymoney);
        // ActivityConfirmOrder.getSelectCoupon resolves selectid against couponList.
        CouponBean coupon = ActivityConfirmOrder.getSelectCoupon(couponList, selectid);
        if (coupon != null) {
            // For example, price 99 with a 20 coupon gives 79, and a 120 coupon gives 0, not -21.
            total = Math.max(0, total - toMoney(coupon.money));
            worry_free_buy_coupon.setText("-" + Constant.PRICEF + coupon.money);
        } else if (couponList != null) {
            // With no coupon chosen but the list known, this shows how many can be used, for
            // example 3; with a null list the coupon text is left as it was.
            worry_free_buy_coupon.setText(couponList.size() + Constant.CANUSE);
        }
        // Two decimals, so 79 shows as 79.00.
        worry_free_buy_total.setText(Constant.PRICEF + String.format("%.2f", total));
    }

    /**
     * Any parse failure, null included, yields 0 instead of an exception.
     */
    private double toMoney(String money) {
        try {
            return Double.parseDouble(money);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xnrNetworkManager.destroyNetwork(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.worry_free_buy_address_rl:
                Intent address = new Intent();
                address.putExtra("source", "card");
                address.setClass(this, ActivityAddressManage.class);
                // The picked address comes back with result code equal to PICKADDRESS itself, in
                // the "data" extra.
                startActivityForResult(address, ActivityAddressManage.PICKADDRESS);
                break;
            case R.id.worry_free_buy_coupon_rl:
                Intent coupon = new Intent();
                coupon.putExtra("source", "WYBUY");
                // An empty list is passed rather than null when coupons are not loaded; the cast
                // lets the list go as a Serializable extra.
                coupon.putExtra("data", (Serializable) (couponList == null ? new ArrayList<CouponBean>() : couponList));
                // The current choice is passed along with the list.
                coupon.putExtra("selectid", selectid);
                coupon.setClass(this, ActivityMyCoupon.class);
                startActivityForResult(coupon, COUPON);
                break;
            case R.id.worry_free_buy_btn:
                // Without an address a toast shows and no request is sent.
                if (addressInfoBean == null) {
                    ToastUtil.show(this, "请选择地址");
                    break;
                }
                Map<String, String> map = new HashMap<String, String>();
                xnrNetworkManager.startProgressDialog(this);
                if (isBind) {
                    // Bind and buy use different key names: "id" and "addressid" here, "vipid" and
                    // "address_id" for a purchase.
                    map.put("id", String.valueOf(carefreeCardBean.id));
                    map.put("addressid", String.valueOf(addressInfoBean.iid));
                    xnrNetworkManager.bindAddress(this, map, this);
                } else {
                    map.put("vipid", String.valueOf(carefreeCardBean.id));
                    map.put("address_id", String.valueOf(addressInfoBean.iid));
                    // No coupon is sent as an empty string.
                    map.put("coupon_id", selectid == -1 ? "" : String.valueOf(selectid));
                    map.put("paytype", String.valueOf(PAYTYPE));
                    xnrNetworkManager.buyVip(this, map, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityAddressManage.PICKADDRESS && resultCode == ActivityAddressManage.PICKADDRESS) {
            addressInfoBean = (AddressInfoBean) data.getSerializableExtra("data");
            setAddress();
        } else if (requestCode == COUPON && resultCode == 1302) {
            // The picker returns the list and the chosen id; a missing id resets to -1, no coupon.
            couponList = (List<CouponBean>) data.getSerializableExtra("data");
            selectid = data.getIntExtra("id", -1);
            setTotal();
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.GETVIPCOUPONCOUNT) {
            // translationData parses the reply, then setTotal shows the coupon count.
            couponList = new CouponBean().translationData(respond);
            setTotal();
        } else if (type == XNRNetworkType.BINDADD) {
            // A bound address with status 1 makes PLPLocalStorage.alertAddressStatus run before
            // closing.
            if (addressInfoBean.status == 1) {
                PLPLocalStorage.getSington().alertAddressStatus(this);
            }
            // No intent data is returned, only the code MYCARD + 2.
            setResult(ActivityMyWorryFreeCard.MYCARD + 2);
            finish();
        } else if (type == XNRNetworkType.BUYVIP) {
            try {
                // The reply must hold a "data" object; otherwise the JSONException is printed and
                // no payment starts.
                JSONObject data = new JSONObject(respond).getJSONObject("data");
                // The notify URL is SERVER_IP plus /api/paynotify, and order_no and paymoney come
                // from the server reply, not from the total shown here.
                PayStandIn.pay(this, XNRNetworkManager.SERVER_IP + "/api/paynotify", data.optString("order_no"),
                        data.optString("paymoney"), PAYTYPE, new PayStandIn.Callback() {
                            @Override
                            public void onPayResult(boolean paid) {
                                // A paid result toasts PAYSUC and closes; otherwise PAYSTATUS[4]
                                // is shown and the screen stays open.
                                if (paid) {
                                    ToastUtil.show(ActivityWorryFreeBuy.this, Constant.PAYSUC);
                                    finish();
                                } else {
                                    ToastUtil.show(ActivityWorryFreeBuy.this, Constant.PAYSTATUS[4]);
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
