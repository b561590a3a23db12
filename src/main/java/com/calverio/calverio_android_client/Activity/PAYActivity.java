/*
 * Shows one order from the "info" extra and pays it. onCreate builds the views first. initData
 * then fills in the order number, name and amount from the extra's data object and asks the server
 * whether pay_weixin may be offered; onFinish shows it on a yes. The pay button turns the checked
 * radio into a pay type index and passes order number, amount and a notify URL to PayStandIn.pay.
 * On success, that call's callback opens ActivityPayResult and closes this screen with result
 * 6001.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PayStandIn;

/**
 * 支付页面，extra info 是订单详情（data 里有 order_child_no、typename、count）
 */
public class PAYActivity extends BaseActivity implements View.OnClickListener, XNRNetworkListener {

    private View pay_top;
    private TextView top_title;
    private Button back_btn;
    private TextView pay_order_no, pay_order_name, pay_order_money;
    private RadioGroup pay_type_group;
    private RadioButton pay_weixin, pay_alipay, pay_offline;
    private Button pay_btn;
    private XNRNetworkManager xnrNetworkManager;
    /**
     * Set by initData and read by the pay button; both stay null when the extra is not JSON or has
     * no data object.
     */
    private String order_child_no;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        // initView must run before initData, which writes into the text views that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        pay_top = findViewById(R.id.pay_top);
        top_title = (TextView) pay_top.findViewById(R.id.top_title);
        top_title.setText("支付");
        back_btn = (Button) pay_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        pay_order_no = (TextView) findViewById(R.id.pay_order_no);
        pay_order_name = (TextView) findViewById(R.id.pay_order_name);
        pay_order_money = (TextView) findViewById(R.id.pay_order_money);
        pay_type_group = (RadioGroup) findViewById(R.id.pay_type_group);
        pay_weixin = (RadioButton) findViewById(R.id.pay_weixin);
        // The radio texts come from Constant.PAYTYPE in index order 0, 1, 2, the same indexes that
        // onClick sends as the pay type.
        pay_weixin.setText(Constant.PAYTYPE[0]);
        pay_alipay = (RadioButton) findViewById(R.id.pay_alipay);
        pay_alipay.setText(Constant.PAYTYPE[1]);
        pay_offline = (RadioButton) findViewById(R.id.pay_offline);
        pay_offline.setText(Constant.PAYTYPE[2]);
        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(this);
    }

    private void initData() {
        try {
            // optString below gives an empty string for a missing key, so only a body that is not
            // JSON or lacks a data object lands in the catch.
            JSONObject data = new JSONObject(getIntent().getStringExtra("info")).getJSONObject("data");
            order_child_no = data.optString("order_child_no");
            money = data.optString("paymoney");
            pay_order_no.setText(Constant.ORDERID + order_child_no);
            pay_order_name.setText(Constant.ORDERNAME + data.optString("typename"));
            // The amount line is DES1 + count + DES2 + paymoney; with count "2" and paymoney "30"
            // it reads DES1 + "2" + DES2 + "30".
            pay_order_money.setText(Constant.DES1 + data.optString("count") + Constant.DES2 + money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 微信支付要服务端允许才显示
        xnrNetworkManager.canWeixin(this, this);
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // Only the CAN_WEIXIN answer is handled; the network manager calls this only after the
        // server answered with code 1.
        if (type == XNRNetworkType.CAN_WEIXIN) {
            try {
                // A status of 1 shows the option; any other value, or no status (optInt then gives
                // 0), leaves its visibility as the layout set it.
                if (new JSONObject(respond).getJSONObject("data").optInt("status") == 1) {
                    pay_weixin.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.pay_btn:
                int checked = pay_type_group.getCheckedRadioButtonId();
                // Weixin maps to 0 and alipay to 1. Anything else maps to 2: the offline button,
                // and also no selection, since getCheckedRadioButtonId then returns -1.
                int paytype = checked == R.id.pay_weixin ? 0 : (checked == R.id.pay_alipay ? 1 : 2);
                PayStandIn.pay(this, XNRNetworkManager.SERVER_IP + "/api/paynotify", order_child_no, money, paytype,
                        new PayStandIn.Callback() {
                            @Override
                            public void onPayResult(boolean paid) {
                                // True opens the result screen for this order and closes this one;
                                // false keeps the screen open and toasts PAYSTATUS[4].
                                if (paid) {
                                    Intent intent = new Intent();
                                    intent.putExtra("order_child_no", order_child_no);
                                    intent.setClass(PAYActivity.this, ActivityPayResult.class);
                                    startActivity(intent);
                                    // 订单列表收到6001刷新
                                    setResult(6001);
                                    finish();
                                } else {
                                    ToastUtil.show(PAYActivity.this, Constant.PAYSTATUS[4]);
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyNetwork marks the pending canWeixin request cancelled, so onFinish is not called
        // for this finished screen, and it dismisses any progress dialog the screen has.
        xnrNetworkManager.destroyNetwork(this);
    }
}
