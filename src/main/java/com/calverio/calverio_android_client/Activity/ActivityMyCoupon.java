/*
 * Shows the user's coupons in a pull-to-refresh list and, when opened with a source of
 * ActivityConfirmOrder.CONFIRMORDERFLAG or "WYBUY", lets the user pick one coupon and hand it back
 * to the caller. The list comes from the launching intent's serialized "data" extra or, when that
 * is absent, from a server request whose reply arrives in onFinish. Every reply that carries
 * coupons builds a new MyCouponAdapter over listData and sets it on the list. listData and
 * selectid are shared by the click, selection and network callbacks and are returned through
 * finish with result code 1302. onCreate must call initData before initView, because initView
 * reads source, selectid and listData.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.MyCouponAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.CartInfo;
import com.calverio.calverio_android_client.Model.CouponBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.Popview.PopAddCard;
import com.calverio.calverio_android_client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener, refresh listener, click listener and adapter selection
 * callback, so all of those events act on the same fields.
 */
public class ActivityMyCoupon extends BaseActivity implements XNRNetworkListener,MyListView.OnRefreshListener,View.OnClickListener,MyCouponAdapter.CouponItemSelectLitsener{
    //优惠券列表
    private MyListView my_coupon_list;
    //无优惠券提示
    private TextView no_coupon_tip_tv;
    //顶部
    private View my_coupon_top;
    private Button back_btn,right_btn,my_coupon_top_ok;
    private TextView top_title;
    //数据
    private List<CouponBean> listData;
    /**
     * Decides the mode: the two picking sources show the OK button, allow selection and choose
     * which endpoint a refresh calls; any other value, or null, gives a browse-only list.
     */
    private String source;
    /**
     * Coupon id of the current choice, with -1 meaning nothing is chosen; -1 is also the intent
     * default when "selectid" is missing.
     */
    private int selectid;
    //网络管理
    private XNRNetworkManager xnrNetworkManager;
    //适配器
    private MyCouponAdapter myCouponAdapter;

    private Button coupon_help;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_my_coupon);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        //数据
        initData();
        //初始化
        initView();
        //设置数据
        setData();
    }

    /**
     * With no list from the intent, a progress dialog is shown and the plain coupon fetch runs,
     * and the result is handled in onFinish. A list from the intent is shown at once, and the
     * fetch is skipped.
     */
    private void setData() {
        if (listData == null) {
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.getCoupon(this,this);
        } else if (myCouponAdapter == null) {
            myCouponAdapter = new MyCouponAdapter(this,listData);
            myCouponAdapter.setSelectItem(selectid);
            myCouponAdapter.setCouponItemSelect(this);
            my_coupon_list.setAdapter(myCouponAdapter);
        } else {
            myCouponAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // The caller must have put a Serializable List of CouponBean under "data"; a missing extra
        // leaves listData null, which makes setData fetch from the server.
        listData = (List<CouponBean>) getIntent().getSerializableExtra("data");
        source = getIntent().getStringExtra("source");
        selectid = getIntent().getIntExtra("selectid",-1);
    }

    private void initView() {
        //顶部
        my_coupon_top = findViewById(R.id.my_coupon_top);
        back_btn = (Button)my_coupon_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        right_btn = (Button)my_coupon_top.findViewById(R.id.top_right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText("添加");
        right_btn.setOnClickListener(this);
        top_title = (TextView)my_coupon_top.findViewById(R.id.top_title);
        top_title.setText("我的优惠券");

        my_coupon_top_ok = (Button)findViewById(R.id.my_coupon_top_ok);
        my_coupon_top_ok.setOnClickListener(this);
        //优惠券列表
        my_coupon_list = (MyListView)findViewById(R.id.my_coupon_list);
            my_coupon_list.setonRefreshListener(this);
        //无优惠券提示
        no_coupon_tip_tv = (TextView)findViewById(R.id.no_coupon_tip_tv);

        // OK is shown only in the two picking modes, and its clickable state depends on whether a
        // coupon id was passed in.
        if ((source!=null) && ((source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG))||(source.equals("WYBUY")))) {
            my_coupon_top_ok.setVisibility(View.VISIBLE);
            // With no preselected coupon, OK is greyed and made unclickable until
            // onCouponItemSelected records a choice.
            if (selectid == -1) {
                my_coupon_top_ok.setBackgroundColor(getResources().getColor(R.color.gray));
                my_coupon_top_ok.setClickable(false);
            }
            // In picking mode this reads the size of the list passed in the intent, so an empty
            // list shows the no-coupon tip instead of the list.
            if (listData.size() == 0) {
                my_coupon_list.setVisibility(View.GONE);
                no_coupon_tip_tv.setVisibility(View.VISIBLE);
            } else {
                my_coupon_list.setVisibility(View.VISIBLE);
                no_coupon_tip_tv.setVisibility(View.GONE);
            }
        } else {
            my_coupon_top_ok.setVisibility(View.GONE);
        }
        //帮助
        coupon_help = (Button)findViewById(R.id.coupon_help);
        coupon_help.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_coupon, menu);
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
    protected void onDestroy() {
        super.onDestroy();
        // Lets the network manager release whatever it holds for this activity when the screen is
        // torn down.
        xnrNetworkManager.destroyNetwork(this);
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // Each coupon-list reply marks the pull-to-refresh as done, parses the JSON and replaces
        // listData and the adapter. The selection is carried over by passing the current selectid
        // to the new adapter.
        if (type == XNRNetworkType.GETMYCOUPON) {
            my_coupon_list.onRefreshComplete();
            listData = translationData(respond);
            if (listData.size() == 0) {
                no_coupon_tip_tv.setVisibility(View.VISIBLE);
            } else {
                no_coupon_tip_tv.setVisibility(View.GONE);
                my_coupon_list.setVisibility(View.VISIBLE);
            }
            myCouponAdapter = new MyCouponAdapter(this,listData);
            myCouponAdapter.setSelectItem(selectid);
            myCouponAdapter.setCouponItemSelect(this);
            my_coupon_list.setAdapter(myCouponAdapter);
        } else if (type == XNRNetworkType.ADDCOUPON) {
            // After a coupon is added in confirm-order mode, the coupon list is requested again
            // with the cart from local storage, so the server can answer for the items being
            // ordered.
            if ((source!=null) && (source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG))) {
                Map<String,String> map = new HashMap<String, String>();
                map.put("data",translationUploadData(translateData(PLPLocalStorage.getSington().getCart(this))));
                xnrNetworkManager.getCoupon(this,map,this);
            }
            // In WYBUY mode the list is reloaded from the worry-card coupon endpoint. Every other
            // source, including confirm-order, instead inserts the added coupon at position 0 of
            // the current list and shows it right away.
            if ((source!=null) && (source.equals("WYBUY"))) {
                xnrNetworkManager.getWorryCardCoupon(this,this);
            } else {
                listData.add(0,getADDCoupon(respond));
                if (listData.size() == 0) {
                    no_coupon_tip_tv.setVisibility(View.VISIBLE);
                } else {
                    no_coupon_tip_tv.setVisibility(View.GONE);
                    my_coupon_list.setVisibility(View.VISIBLE);
                }
                myCouponAdapter = new MyCouponAdapter(this,listData);
                myCouponAdapter.setSelectItem(selectid);
                myCouponAdapter.setCouponItemSelect(this);
                my_coupon_list.setAdapter(myCouponAdapter);
            }
        } else if (type == XNRNetworkType.GETCOUPON) {
            my_coupon_list.onRefreshComplete();
            listData = translationData(respond);
            if (listData.size() == 0) {
                no_coupon_tip_tv.setVisibility(View.VISIBLE);
            } else {
                no_coupon_tip_tv.setVisibility(View.GONE);
                my_coupon_list.setVisibility(View.VISIBLE);
            }
            myCouponAdapter = new MyCouponAdapter(this,listData);
            myCouponAdapter.setSelectItem(selectid);
            myCouponAdapter.setCouponItemSelect(this);
            my_coupon_list.setAdapter(myCouponAdapter);
        } else if (type == XNRNetworkType.GETVIPCOUPONCOUNT) {
            my_coupon_list.onRefreshComplete();
            listData = translationData(respond);
            if (listData.size() == 0) {
                no_coupon_tip_tv.setVisibility(View.VISIBLE);
            } else {
                no_coupon_tip_tv.setVisibility(View.GONE);
                my_coupon_list.setVisibility(View.VISIBLE);
            }
            myCouponAdapter = new MyCouponAdapter(this,listData);
            myCouponAdapter.setSelectItem(selectid);
            myCouponAdapter.setCouponItemSelect(this);
            my_coupon_list.setAdapter(myCouponAdapter);
        }
    }

    /**
     * Reads the single "data" object of an add-coupon reply; if parsing fails, an empty CouponBean
     * with default field values is returned and still inserted into the list.
     */
    private CouponBean getADDCoupon(String respond) {
        CouponBean couponBean = new CouponBean();
        try {
            JSONObject jsonObject = new JSONObject(respond);
            jsonObject = jsonObject.getJSONObject("data");
            couponBean.id = jsonObject.optInt("id");
            couponBean.name = jsonObject.optString("name");
            couponBean.type = jsonObject.optString("type");
            couponBean.cardnum = jsonObject.optString("cardnum");
            couponBean.password = jsonObject.optString("password");
            couponBean.vaildtime = jsonObject.optInt("vaildtime");
            couponBean.is_repeat = jsonObject.optInt("is_repeat");
            couponBean.is_use = jsonObject.optInt("is_use");
            couponBean.money = jsonObject.optString("money");
            couponBean.url = jsonObject.optString("url");
            couponBean.remark = jsonObject.optString("remark");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponBean;
    }

    /**
     * An unparsable response, or one without a "data" array, yields an empty list, which shows
     * the no-coupon tip.
     */
    private List<CouponBean> translationData(String respond) {
        List<CouponBean> list = new ArrayList<CouponBean>();
        try {
            JSONObject jsonObject = new JSONObject(respond);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0;i < jsonArray.length();i ++) {
                jsonObject = jsonArray.optJSONObject(i);
                CouponBean coupon = new CouponBean();
                coupon.id = jsonObject.optInt("id");
                coupon.name = jsonObject.optString("name");
                coupon.type = jsonObject.optString("type");
                coupon.cardnum = jsonObject.optString("cardnum");
                coupon.password = jsonObject.optString("password");
                coupon.vaildtime = jsonObject.optInt("vaildtime");
                coupon.is_repeat = jsonObject.optInt("is_repeat");
                coupon.is_use = jsonObject.optInt("is_use");
                coupon.money = jsonObject.optString("money");
                coupon.url = jsonObject.optString("url");
                coupon.remark = jsonObject.optString("remark");
                // Only list entries set city, and they read it from the "cityname" key.
                coupon.city = jsonObject.optString("cityname");
                list.add(coupon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onRefresh() {
        // Picks the same endpoint the mode uses elsewhere: confirm-order sends the cart, WYBUY
        // uses the worry-card endpoint, and anything else uses the plain fetch.
        if ((source!=null) && (source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG))) {
            Map<String,String> map = new HashMap<String, String>();
            map.put("data",translationUploadData(translateData(PLPLocalStorage.getSington().getCart(this))));
            xnrNetworkManager.getCoupon(this,map,this);
        } else if ((source!=null) && (source.equals("WYBUY"))) {
            xnrNetworkManager.getWorryCardCoupon(this,this);
        } else {
            xnrNetworkManager.getCoupon(this,this);
        }
    }

    /**
     * Turns cart items into the JSON array string sent as the "data" parameter; an empty cart
     * gives "[]".
     */
    static String translationUploadData(List<CartInfo> listData) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0;i < listData.size();i ++) {
            CartInfo cartInfo = listData.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                // The keys are renamed on the way out: an item with typeid 3, midtypeid 7 and
                // childtypeid 12 is sent as {"typeid":3,"childtypeid":7,"childfaultid":12}.
                jsonObject.put("typeid",cartInfo.typeid);
                jsonObject.put("childtypeid",cartInfo.midtypeid);
                jsonObject.put("childfaultid",cartInfo.childtypeid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Parses the cart JSON array held in local storage; if parsing fails partway, the items read
     * before the error are returned.
     */
    private List<CartInfo> translateData(String respond) {
        List<CartInfo> listData = new ArrayList<CartInfo>();
        try {
            JSONArray jsonArray = new JSONArray(respond);
            for (int i = 0;i < jsonArray.length();i ++) {
                JSONObject object = jsonArray.getJSONObject(i);
                CartInfo cartInfo = new CartInfo();
                cartInfo.name = object.optString("name");
                cartInfo.childtypeid = object.optInt("childtypeid");
                cartInfo.count = object.optInt("count");
                cartInfo.money = object.optInt("money");
                cartInfo.typeid = object.optInt("typeid");
                cartInfo.workerlevel = object.optInt("workerlevel");
                cartInfo.paytype = object.optInt("paytype");
                cartInfo.midtypeid = object.optInt("midtypeid");
                listData.add(cartInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.top_right_btn:
                // Asks for a coupon password in a popup and sends it as "cardnum"; the reply comes
                // back to onFinish as ADDCOUPON.
                final PopAddCard popAddCard = new PopAddCard(this);
                popAddCard.setHit("请输入优惠券密码");
                popAddCard.setTitle("添加优惠券");
                popAddCard.setPopCardListener(new PopAddCard.PopCardListener() {
                    @Override
                    public void onPopCardClick(String no) {
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("cardnum",no);
                        xnrNetworkManager.addCoupon(ActivityMyCoupon.this,map,ActivityMyCoupon.this);
                    }
                });
                popAddCard.show();
                break;
            // Returns the current list together with the chosen id; finish, called next, sets the
            // same result again.
            case R.id.my_coupon_top_ok:
                Intent intent = new Intent();
                intent.putExtra("data",(Serializable)listData);
                intent.putExtra("id",selectid);
                setResult(1302,intent);
                finish();
                break;
            case R.id.coupon_help:
                Intent web = new Intent();
                web.putExtra("source","coupon");
                web.setClass(this,ActivityWebView.class);
                startActivity(web);
                break;
        }
    }

    @Override
    public void onCouponItemSelected(View v, int position,int id) {
        // Taps change the selection only in the two picking modes. Tapping the chosen coupon again
        // clears the choice and greys OK, while tapping another coupon selects it and turns OK
        // back on.
        if ((source!=null) && ((source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG))||(source.equals("WYBUY")))) {
            if (selectid == id) {
                myCouponAdapter.setSelectItem(-1);
                myCouponAdapter.notifyDataSetChanged();
                selectid = -1;
                my_coupon_top_ok.setBackgroundColor(getResources().getColor(R.color.gray));
                my_coupon_top_ok.setClickable(false);
            } else {
                myCouponAdapter.setSelectItem(id);
                myCouponAdapter.notifyDataSetChanged();
                selectid = id;
                my_coupon_top_ok.setBackgroundColor(getResources().getColor(R.color.calverio));
                my_coupon_top_ok.setClickable(true);
            }
        }
    }

    /**
     * Every exit, including the back button and the OK button, returns listData and selectid under
     * result code 1302, so the caller always gets the latest list, even when no coupon is chosen.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("data", (Serializable) listData);
        intent.putExtra("id", selectid);
        setResult(1302, intent);
        super.finish();
    }
}
