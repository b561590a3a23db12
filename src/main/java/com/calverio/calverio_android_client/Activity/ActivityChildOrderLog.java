/*
 * Shows one child order's details and its log list. The child order number from the intent is sent
 * with getChildOrderLog. The GETCHILDLOG reply is parsed into a ChildOrderBean, whose fields fill
 * the header views and whose child list feeds a ChildOrderLogAdapter.
 */
package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.ChildOrderLogAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.HashMap;
import java.util.Map;

public class ActivityChildOrderLog extends BaseActivity implements XNRNetworkListener,View.OnClickListener{

    private TextView top_title;
    private Button back_btn;
    private View child_order_log_top;
    private XNRNetworkManager xnrNetworkManager;
    private TextView child_order_log_no,child_order_log_name,child_order_log_count,child_order_log_price,child_order_log_payer,child_order_log_point_master;
    private ListView child_order_log_list;
    private ChildOrderBean childOrderBean;
    private ChildOrderLogAdapter childOrderLogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_child_order_log);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        // Views are looked up before the request is made, because setData writes into them when
        // the reply comes back.
        initView();
        initData();
    }

    private void setData() {
        child_order_log_no.setText("订单编号："+childOrderBean.order_child_no);
        child_order_log_name.setText("项目名称："+childOrderBean.name);
        child_order_log_count.setText("X"+childOrderBean.count);
        child_order_log_price.setText("￥ "+childOrderBean.paymoney);
        // The payer text is shown only when payer is 2 and hidden otherwise, yet it is always set
        // from Constant.PAYER. So payer must be a valid index into that array, or the lookup
        // throws.
        if(childOrderBean.payer == 2){
            child_order_log_payer.setVisibility(View.VISIBLE);
        }else {
            child_order_log_payer.setVisibility(View.GONE);
        }
        child_order_log_payer.setText(Constant.PAYER[childOrderBean.payer]);
        // A null or empty worker number shows the "none" text instead.
        if(childOrderBean.worker_no!=null&&!childOrderBean.worker_no.equals("")) {
            child_order_log_point_master.setText("指定师傅：" + childOrderBean.worker_no);
        }else{
            child_order_log_point_master.setText("指定师傅：无");
        }
        refreshList();
    }

    private void refreshList() {
        // The first call creates the adapter over childOrderBean.child and attaches it to the
        // list; later calls reuse that adapter and only call notifyDataSetChanged.
        if(childOrderLogAdapter==null) {
            childOrderLogAdapter = new ChildOrderLogAdapter(this, childOrderBean.child);
            child_order_log_list.setAdapter(childOrderLogAdapter);
        }else{
            childOrderLogAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // Child order number passed in the "data" extra, as ActivityChildOrderInfo sends it.
        String order_child_no = getIntent().getStringExtra("data");
        Map<String,String> map = new HashMap<String, String>();
        map.put("order_child_no",order_child_no);
        xnrNetworkManager.startProgressDialog(this);
        xnrNetworkManager.getChildOrderLog(this,map,this);
    }

    private void initView() {
        child_order_log_top = findViewById(R.id.child_order_log_top);
        back_btn = (Button) child_order_log_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView) child_order_log_top.findViewById(R.id.top_title);
        top_title.setText("服务详情");
        child_order_log_no = (TextView) findViewById(R.id.child_order_log_no);
        child_order_log_name = (TextView) findViewById(R.id.child_order_log_name);
        child_order_log_count = (TextView) findViewById(R.id.child_order_log_count);
        child_order_log_price = (TextView) findViewById(R.id.child_order_log_price);
        child_order_log_payer = (TextView) findViewById(R.id.child_order_log_payer);
        child_order_log_point_master = (TextView) findViewById(R.id.child_order_log_point_master);
        child_order_log_list = (ListView) findViewById(R.id.child_order_log_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_child_order_log, menu);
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
        // Replies of any other type are ignored.
        if(type==XNRNetworkType.GETCHILDLOG){
            // The whole reply goes to ChildOrderBean's constructor, and setData then fills the
            // header and the log list from it.
            childOrderBean = new ChildOrderBean(respond);
            setData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                ActivityChildOrderLog.this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Passes this activity to destroyNetwork before the activity is torn down, as
        // ActivityAlterPhone does.
        xnrNetworkManager.destroyNetwork(this);
        super.onDestroy();
    }
}
