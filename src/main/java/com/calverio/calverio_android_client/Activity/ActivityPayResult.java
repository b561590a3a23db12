/*
 * Confirms a finished payment. It shows the order number passed as "order_child_no" with a time
 * taken from the current clock, and blocks the first press of the back key. The screen is left
 * through one of two buttons. Each opens ActivityMain and finishes this screen; the order button
 * also passes source "payresult".
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

public class ActivityPayResult extends BaseActivity implements View.OnClickListener {

    private String order_child_no;
    private View pay_result_top;
    private TextView topTitle;
    private TextView pay_result_order_no;
    private TextView pay_result_order_time;
    private View pay_result_order_look;
    private View pay_result_back_main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_pay_result);
        initData();
        initView();
        setData();
    }

    private void setData(){
        // With no order number in the intent, both labels keep their layout text.
        if (order_child_no!=null){
            pay_result_order_no.setText("订单编号："+order_child_no);
            // The time shown is formatted from the device's current time at display, not read from
            // the order.
            pay_result_order_time.setText("预约时间："+Utils.stamp2StringInfo(Utils.getCurrentStamp()));
        }
    }
    private void initData(){
        order_child_no=getIntent().getStringExtra("order_child_no");
    }

    private void initView(){
        pay_result_top=findViewById(R.id.pay_result_top);
        topTitle=(TextView)pay_result_top.findViewById(R.id.top_title);
        topTitle.setText("支付成功");
        pay_result_order_no=(TextView)findViewById(R.id.pay_result_order_no);
        pay_result_order_time=(TextView)findViewById(R.id.pay_result_order_time);
        pay_result_order_look=findViewById(R.id.pay_result_order_look);
        pay_result_order_look.setOnClickListener(this);
        pay_result_back_main=findViewById(R.id.pay_result_back_main);
        pay_result_back_main.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_pay_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press, so the screen closes through its buttons; repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_result_order_look:
                Intent intent=new Intent();
                // The "payresult" source is the only difference between this path and the plain
                // back-to-main button.
                intent.putExtra("source","payresult");
                intent.setClass(this,ActivityMain.class);
                startActivity(intent);
                finish();
                break;
            case R.id.pay_result_back_main:
                Intent intent2=new Intent();
                intent2.setClass(this,ActivityMain.class);
                startActivity(intent2);
                finish();
                break;
        }
    }
}
