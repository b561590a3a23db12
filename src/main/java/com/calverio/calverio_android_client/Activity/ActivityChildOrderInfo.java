/*
 * Shows one parent order's child orders and lets the user confirm or inspect each of them. The
 * order number comes from the intent, getChildOrder fetches the order, and onFinish parses the
 * reply and binds a ChildOrderAdapter to the refreshable list. A confirm tap in a row stores that
 * row's position and opens a PopNoData popup, whose button sends confirmChildOrder. The
 * CONFIRMFINISHED reply then triggers a fresh fetch. Tapping a row opens ActivityChildOrderLog for
 * that child order, and pulling the list down refreshes it.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.ChildOrderAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.Model.ParentOrderBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.Popview.PopNoData;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityChildOrderInfo extends BaseActivity implements XNRNetworkListener,View.OnClickListener,MyListView.OnRefreshListener,PopNoData.PopNoDataClickLitener,ChildOrderAdapter.BGItemClickListener{

    private TextView top_title;
    private Button back_btn;
    private View child_order_info_top;
    private MyListView child_order_info_lists;
    private XNRNetworkManager xnrNetworkManager;
    private TextView order_info_no,order_info_status,order_info_name,order_info_phone,order_info_address,order_info_time,order_info_remark;
    private String order_no;
    private ParentOrderBean mParentOrderBean;
    private List<ChildOrderBean> listData;
    private ChildOrderAdapter childOrderAdapter;
    //操作的location
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_child_order_info);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initData();
        initView();
        setData();
    }

    private void setData() {
        top_title.setText("订单详情");
    }

    private void initView() {
        child_order_info_top = findViewById(R.id.child_order_info_top);
        back_btn = (Button) child_order_info_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) child_order_info_top.findViewById(R.id.top_title);
        //body
        child_order_info_lists = (MyListView) findViewById(R.id.child_order_info_lists);
        child_order_info_lists.setonRefreshListener(this);
        order_info_no = (TextView) findViewById(R.id.order_info_no);
        order_info_status = (TextView) findViewById(R.id.order_info_status);
        order_info_name = (TextView) findViewById(R.id.order_info_name);
        order_info_phone = (TextView) findViewById(R.id.order_info_phone);
        order_info_address = (TextView) findViewById(R.id.order_info_address);
        order_info_time = (TextView) findViewById(R.id.order_info_time);
        order_info_remark = (TextView) findViewById(R.id.order_info_remark);
    }

    private void initData() {
        // The parent order number arrives as the "data" extra and is reused by every later reload.
        order_no = getIntent().getStringExtra("data");
        Map<String,String> map = new HashMap<String, String>();
        map.put("orderno",order_no);
        xnrNetworkManager.startProgressDialog(this);
        xnrNetworkManager.getChildOrder(this,map,this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_child_order_info, menu);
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
    public void onFinish(String respond, XNRNetworkType type) {
        if(type==XNRNetworkType.GETCHILDORDER){
            // Ends the pull-to-refresh state for both the first load and later refreshes.
            child_order_info_lists.onRefreshComplete();
            // Each reply is parsed afresh and gets a new adapter, so a reload replaces the whole
            // list rather than updating single rows.
            mParentOrderBean = new ParentOrderBean().translationParentData(respond);
            listData = mParentOrderBean.child;
            childOrderAdapter = new ChildOrderAdapter(this,listData,mParentOrderBean);
            childOrderAdapter.setConfirmServiceClickListener(new ChildOrderAdapter.ConfirmServiceClickListener() {
                @Override
                public void onConfirmClick(View v, int pos) {
                    ActivityChildOrderInfo.this.pos = pos;
                    PopNoData popNoData = new PopNoData(ActivityChildOrderInfo.this);
                    popNoData.setPopNoDataClickLitener(ActivityChildOrderInfo.this);
                    popNoData.setButton("确认完成");
                    popNoData.setData(Constant.CONCONTENT);
                    popNoData.show();
                }
            });
            childOrderAdapter.setBGItemClickListener(this);
            child_order_info_lists.setAdapter(childOrderAdapter);
        }else if(type==XNRNetworkType.CONFIRMFINISHED){
            // After a child order is confirmed, the parent order is fetched again with the same
            // number so the list shows the new state.
            Map<String,String> map = new HashMap<String, String>();
            map.put("orderno",order_no);
            xnrNetworkManager.getChildOrder(this,map,this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                ActivityChildOrderInfo.this.finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Same request as initData, but without the progress dialog.
        Map<String,String> map = new HashMap<String, String>();
        map.put("orderno",order_no);
        xnrNetworkManager.getChildOrder(this, map, this);
    }

    @Override
    public void PopNoDataClick(View v) {
        Map<String,String> map = new HashMap<String, String>();
        // Positions from the adapter are one ahead of listData indexes, so pos 1 sends the first
        // child's number. onConfirmClick must have set pos first.
        map.put("order_child_no",listData.get(pos-1).order_child_no);
        xnrNetworkManager.confirmChildOrder(this,map,this);
    }

    @Override
    public void onBGItemClick(View v, int pos) {
        Intent intent = new Intent();
        // Same one-off mapping as PopNoDataClick; the child order number goes to
        // ActivityChildOrderLog as its "data" extra.
        intent.putExtra("data", listData.get(pos - 1).order_child_no);
        intent.setClass(this, ActivityChildOrderLog.class);
        startActivity(intent);
    }
}
