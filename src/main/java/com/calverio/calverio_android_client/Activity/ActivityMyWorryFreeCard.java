/*
 * Shows the user's cards in a pull-to-refresh list, adds a card by number, and, when opened from
 * order confirmation with an address, binds an unused card to that address. With a stored phone
 * number, the activity fetches the cards at once; with none, it opens the login screen under
 * MYCARD. The activity is the listener for each network call, so every reply arrives in onFinish
 * and is routed by XNRNetworkType. A PERSONINFO reply triggers a card fetch, and a GETMYCARD reply
 * refills listData, the list the adapter holds. isFirst decides whether that reply creates the
 * adapter or only notifies it.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.MyWorryFreeCardAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.Popview.PopAddCard;
import com.calverio.calverio_android_client.Popview.PopNoData;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives button clicks, network replies, pull-to-refresh, card taps and the number
 * typed in the add-card popup.
 */
public class ActivityMyWorryFreeCard extends BaseActivity implements View.OnClickListener, XNRNetworkListener, MyListView.OnRefreshListener, MyWorryFreeCardAdapter.CardClickListener, PopAddCard.PopCardListener {
    private Button back_btn;
    private Button right_btn;
    private TextView top_title;
    private View my_worry_free_card_top;
    private MyListView my_worry_free_card_list;
    private TextView no_wycard_tip_tv;
    private AddressInfoBean addressInfoBean;
    /**
     * Intent extra; when it equals ActivityConfirmOrder.CONFIRMORDERFLAG, tapping a card starts
     * the bind-to-address flow.
     */
    private String source;
    /**
     * True until the first GETMYCARD reply builds the adapter; later replies only call
     * notifyDataSetChanged.
     */
    private boolean isFirst=true;
    MyWorryFreeCardAdapter myWorryFreeCardAdapter;
    /**
     * Null until the first GETMYCARD reply. After that the same instance is kept and refilled,
     * because the adapter was constructed around it.
     */
    private List<CarefreeCardBean> listData;
    private XNRNetworkManager xnrNetworkManager;
    /**
     * Request code 1200 for the login and card-buy screens; onActivityResult handles result codes
     * 1201 (MYCARD+1) and 1202 (MYCARD+2).
     */
    public static int MYCARD=1200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_my_worry_free_card);
        // Fetched before initData, which uses the manager to start the card request.
        xnrNetworkManager=XNRNetworkManager.getInstance();
        initData();
        // initView must run before setData, which writes the title and button text into the views
        // found here.
        initView();
        setData();
    }

    private void initData(){
        // An empty stored phone number means no login, so no request is made here; setData opens
        // the login screen instead.
        if (!(PLPLocalStorage.getSington().getTel(this).equals(""))) {
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.getMyCard(this,this);
        }

        source=getIntent().getStringExtra("source");
        // May be null. The bind flow checks it before showing the popup, and the BINDADD handler
        // updates its fields.
        addressInfoBean=(AddressInfoBean)getIntent().getSerializableExtra("address");
    }
    private void setData() {
        // Opens login with flag "mycard" under MYCARD; its result returns to onActivityResult,
        // which then loads the cards.
        if (PLPLocalStorage.getSington().getTel(this).equals("")) {
            Intent intent = new Intent();
            intent.putExtra("flag", "mycard");
            intent.setClass(ActivityMyWorryFreeCard.this, ActivityLogin.class);
            startActivityForResult(intent, MYCARD);
            overridePendingTransition(R.anim.up_start, 0);
        }
        top_title.setText("我的无忧卡");
        right_btn.setText("添加");
    }
    private void initView(){
        my_worry_free_card_list=(MyListView)findViewById(R.id.my_worry_free_card_list);
        my_worry_free_card_list.setonRefreshListener(this);

        my_worry_free_card_top=findViewById(R.id.my_worry_free_card_top);
        top_title=(TextView)my_worry_free_card_top.findViewById(R.id.top_title);
        right_btn=(Button)my_worry_free_card_top.findViewById(R.id.top_right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(this);
        back_btn=(Button)my_worry_free_card_top.findViewById(R.id.top_left_btn);
        back_btn.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);
        no_wycard_tip_tv=(TextView)findViewById(R.id.no_wycard_tip_tv);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_my_worry_free_card, menu);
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
        xnrNetworkManager.destroyNetwork(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_right_btn:
                // Without a stored phone number, the add button does nothing.
                if (!(PLPLocalStorage.getSington().getTel(this).equals(""))) {
                    PopAddCard popAddCard = new PopAddCard(this);
                    popAddCard.setPopCardListener(this);
                    popAddCard.show();
                }
                break;
            case R.id.top_left_btn:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // 1201: login finished, so person info is fetched first, and onFinish requests the cards
        // when that reply arrives. 1202: the cards are reloaded directly.
        if (requestCode == MYCARD && resultCode == (MYCARD + 1)) {
            login();
        }
        if (requestCode == MYCARD && resultCode == (MYCARD + 2)) {
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.getMyCard(this,this);
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // Person info is a step before the card list: once it returns, the cards are requested.
        if (type == XNRNetworkType.PERSONINFO){
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.getMyCard(this,this);
        }else if (type == XNRNetworkType.GETMYCARD){
            // Ends the pull-to-refresh state before the reply is parsed.
            my_worry_free_card_list.onRefreshComplete();
            // Refill the list the adapter holds, so a reload after binding shows.
            if (listData==null){
                listData=translateData(respond);
            }else {
                listData.clear();
                listData.addAll(translateData(respond));
            }
            // Shows the empty-list tip only when the parsed reply holds no cards.
            if (listData.size()==0){
                no_wycard_tip_tv.setVisibility(View.VISIBLE);
            }else{
                no_wycard_tip_tv.setVisibility(View.GONE);
            }
            if (isFirst){
                isFirst=false;
                myWorryFreeCardAdapter=new MyWorryFreeCardAdapter(this,listData);
                myWorryFreeCardAdapter.setCardClickListener(this);
                my_worry_free_card_list.setAdapter(myWorryFreeCardAdapter);
            }else {
                myWorryFreeCardAdapter.notifyDataSetChanged();
            }
        }else if(type== XNRNetworkType.ADDCARD){
            // The reply's data array carries the new card; its first element goes to the top of
            // the list, and the adapter redraws.
            listData.add(0,translateData(respond).get(0));
            myWorryFreeCardAdapter.notifyDataSetChanged();
            if (listData.size()==0){
                no_wycard_tip_tv.setVisibility(View.VISIBLE);
            }else{
                no_wycard_tip_tv.setVisibility(View.GONE);
            }
        }else if (type== XNRNetworkType.BINDADD){
            // An address with status 1 triggers alertAddressStatus. The local bean is then marked
            // vip=1, and the card list is reloaded so the card's new state shows.
            if (addressInfoBean.status==1){
                PLPLocalStorage.getSington().alertAddressStatus(this);
            }
            addressInfoBean.vip=1;
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.getMyCard(this,this);



        }
    }
    /**
     * Does nothing with no stored phone number; otherwise the person-info reply comes back to
     * onFinish as PERSONINFO.
     */
    private void login(){
        Map<String, String> parames = new HashMap<String, String>();
        String tel = PLPLocalStorage.getSington().getTel(this);
        if (!tel.equals("")) {
            parames.put("tel", tel);
            xnrNetworkManager.getPersonInfo(this, parames, this);
        }
    }

    @Override
    public void onRefresh() {
        // When not logged in, the refresh is ended at once so the list does not stay in its
        // refreshing state.
        if (!(PLPLocalStorage.getSington().getTel(this).equals(""))) {
            xnrNetworkManager.getMyCard(this, this);
        } else {
            my_worry_free_card_list.onRefreshComplete();
        }
    }

    /**
     * Reads the "data" array; opt getters give 0 or "" for missing fields. A JSONException, such
     * as one from a missing "data" key, leaves the beans read so far, possibly none. Example:
     * {"data":[{"id":5,"cardnum":"A1"}]} gives one bean with id 5, cardnum "A1", status 0 and the
     * other strings empty.
     */
    public List<CarefreeCardBean> translateData(String str) {
        List<CarefreeCardBean> carefreeCardBeanList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(str);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                CarefreeCardBean carefreeCardBean = new CarefreeCardBean();
                JSONObject detailObject = array.getJSONObject(i);
                carefreeCardBean.id = detailObject.optInt("id");
                carefreeCardBean.vipname = detailObject.optString("vipname");
                carefreeCardBean.url = detailObject.optString("url");
                carefreeCardBean.remark = detailObject.optString("remark");
                carefreeCardBean.money = detailObject.optString("money");
                carefreeCardBean.paymoney = detailObject.optString("paymoney");
                carefreeCardBean.savemoney = detailObject.optString("savemoney");
                carefreeCardBean.version_type = detailObject.optInt("version_type");
                carefreeCardBean.vaildtime = detailObject.optInt("vaildtime");
                carefreeCardBean.createtime = detailObject.optInt("createtime");
                carefreeCardBean.cardnum = detailObject.optString("cardnum");
                carefreeCardBean.address = detailObject.optString("address");
                carefreeCardBean.status = detailObject.optInt("status");
                carefreeCardBean.color=detailObject.optString("color");
                carefreeCardBeanList.add(carefreeCardBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carefreeCardBeanList;
    }

    @Override
    public void onCardClickListener(View v, final int pos) {
        final CarefreeCardBean carefreeCardBean=listData.get(pos);
        // Only cards with status 0 react to a tap.
        if (carefreeCardBean.status==0) {
            if (source != null && source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG)) {
                if (addressInfoBean != null) {
                    // Asks for confirmation first. Accepting sends the card id and the address iid
                    // to bindAddress, whose reply arrives as BINDADD.
                    PopNoData popNoData = new PopNoData(this);
                    popNoData.setData("您的地址 " + addressInfoBean.address + "将与卡号为" + carefreeCardBean.cardnum + "的无忧卡进行绑定！是否继续");
                    popNoData.setPopNoDataClickLitener(new PopNoData.PopNoDataClickLitener() {
                        @Override
                        public void PopNoDataClick(View v) {
                            Map<String,String> map=new ArrayMap<String, String>();
                            map.put("id",String.valueOf(carefreeCardBean.id));
                            map.put("addressid",String.valueOf(addressInfoBean.iid));
                            xnrNetworkManager.bindAddress(ActivityMyWorryFreeCard.this,map,ActivityMyWorryFreeCard.this);
                        }
                    });
                    popNoData.show();

                }
            } else if (source != null && source.equals(ActivityConfirmOrder.CONFIRMORDERFLAG)){
                Intent intent=new Intent();
                intent.putExtra("data", addressInfoBean);
                setResult(1300,intent);
                finish();
            } else{
                // Outside the order flow, the card opens the buy screen with source "bind" under
                // MYCARD, so a 1202 result from it reloads the list.
                Intent intent = new Intent();
                intent.putExtra("source", "bind");
                intent.putExtra("data",listData.get(pos));
                intent.setClass(this, ActivityWorryFreeBuy.class);
                startActivityForResult(intent,MYCARD);
            }
        }
    }

    @Override
    public void onPopCardClick(String no) {
        // The popup supplies the typed number, which is sent as "cardnum"; the reply arrives in
        // onFinish as ADDCARD.
        Map<String,String> map=new HashMap<String, String>();
        map.put("cardnum",no);
        xnrNetworkManager.addCard(this,map,this);
    }
}
