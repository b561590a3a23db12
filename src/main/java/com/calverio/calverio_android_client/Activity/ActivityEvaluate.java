/*
 * Shows the child items of one order for rating and submits the ratings. onCreate reads the order
 * number from the "data" extra and, when it is present, requests the child orders. The
 * GETCHILDORDER reply is parsed into a ParentOrderBean, and its child list fills the screen
 * through refreshList. The overall rating bar updates a caption taken from Constant.REPUTATION.
 * The submit button sends each child's ratings plus the remark, order number and overall rating;
 * the EDITESTAR reply returns result code 1402 and finishes.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.EvaluateAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.Model.ParentOrderBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 */
public class ActivityEvaluate extends BaseActivity implements
        View.OnClickListener, XNRNetworkListener,RatingBar.OnRatingBarChangeListener {

    /**
     * Null when the intent has no "data" extra; then no request is made and the list stays empty.
     */
    private String order_no;
    private View evaluate_top;
    private Button back_btn;
    private TextView top_title;
    private Button right_btn;
    private RatingBar item_evaluate_all_rb;
    private TextView item_evaluate_all_tv;
    private EditText evaluate_suggest_et;
    private MyListView evaluate_list;
    private EvaluateAdapter mEvaluateAdapter;
    private List<ChildOrderBean> mListData;
    private XNRNetworkManager xnrNetworkManager;
    /**
     * Set from the GETCHILDORDER reply; submit takes the order number from it rather than from
     * order_no.
     */
    ParentOrderBean parentOrderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_evaluate);
        xnrNetworkManager=XNRNetworkManager.getInstance();
        initData();
        initView();
    }

    private void initData() {
        order_no = getIntent().getStringExtra("data");
        // Without an order number nothing is fetched, which also keeps submit inert.
        if (order_no != null) {
            Map map = new HashMap();
            map.put("orderno", order_no);
            xnrNetworkManager.getChildOrder(this, map, this);
        }
    }



    private void initView() {
        evaluate_top = findViewById(R.id.evaluate_top);
        back_btn = (Button)evaluate_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        top_title = (TextView)evaluate_top.findViewById(R.id.top_title);
        top_title.setText("评价");
        right_btn = (Button) evaluate_top.findViewById(R.id.top_right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText("提交");
        right_btn.setOnClickListener(this);
        item_evaluate_all_rb = (RatingBar) findViewById(R.id.item_evaluate_all_rb);
        item_evaluate_all_rb.setOnRatingBarChangeListener(this);
        item_evaluate_all_tv=(TextView) findViewById(R.id.item_evaluate_all_tv);
        evaluate_suggest_et = (EditText) findViewById(R.id.evaluate_suggest_et);
        evaluate_list = (MyListView)findViewById(R.id.evaluate_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_evaluate, menu);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            // Submitting needs the GETCHILDORDER reply first: both mListData and parentOrderBean
            // are set only in onFinish, so a tap before it does nothing.
            case R.id.top_right_btn:
                if (mListData == null) {
                    break;
                }
                Map map = new HashMap();
                JSONArray array = new JSONArray();
                // Each child becomes an object such as {"order_child_no": "...", "star": "5,4,3"},
                // where star is its rate, qua and server values joined by commas.
                for (int i=0;i<mListData.size();i++){
                    ChildOrderBean item =mListData.get(i);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("order_child_no",item.order_child_no);
                        object.put("star",item.rate+","+item.qua+","+item.server);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }
                // The child array goes into the map as one JSON string.
                map.put("child",array.toString());
                map.put("remark",evaluate_suggest_et.getText().toString());
                map.put("order_no",parentOrderBean.order_no);
                // The overall rating is sent as a float string, e.g. "4.0".
                map.put("star",String.valueOf(item_evaluate_all_rb.getRating()));
                xnrNetworkManager.editeStar(this,map,this);
                break;
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.GETCHILDORDER) {
            parentOrderBean = new ParentOrderBean();
            parentOrderBean.translationParentData(respond);
            mListData = parentOrderBean.child;
            refreshList();
        }else if (type==XNRNetworkType.EDITESTAR) {
            Intent intent=new Intent();
            // The caller receives result code 1402 with an empty intent.
            setResult(1402,intent);
            finish();
        }
    }

    /**
     * The first call creates the adapter and sizes the list to hold every row. Later calls only
     * notify the adapter of changes.
     */
    private void refreshList() {
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new EvaluateAdapter(this,mListData);
            evaluate_list.setAdapter(mEvaluateAdapter);
            ViewGroup.LayoutParams layoutParams=evaluate_list.getLayoutParams();
            // Height equals the row count times 149dp in pixels, e.g. 3 items give three times
            // dip2px(149). It is set only on the first fill, so later changes in size do not
            // resize the list.
            layoutParams.height=mListData.size()* Utils.dip2px(this,149);
            evaluate_list.setLayoutParams(layoutParams);
        }else {
            mEvaluateAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        item_evaluate_all_rb.setRating(rating);
        // The caption index is floor(rating) - 1, e.g. 3.5 stars gives index 2. A rating below 1
        // gives -1, which is clamped to 0, so 0 and 1 star show the same caption.
        int i=(int)Math.floor(rating)-1;
        item_evaluate_all_tv.setText(Constant.REPUTATION[i==-1?0:i]);
    }
}
