/*
 * Shows the user's parent orders in a list with six tabs that filter by order status, driven by
 * XNRNetworkManager callbacks. initData, called at creation and on each resume, requests the order
 * list when a tel is stored. onFinish then stores the GETPARENT result in AllData and re-applies
 * the current index through translatinData, which builds a new adapter over listData. The fields
 * index, AllData and listData tie the tabs, row taps and delete dialogs together, and adapter
 * positions always index into listData. Deleting, a PERSONINFO result, pull-to-refresh and some
 * activity results each request the order list again, so the shown rows change only when a fresh
 * GETPARENT response arrives or a tab is tapped.
 */
package com.calverio.calverio_android_client.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityChildOrderInfo;
import com.calverio.calverio_android_client.Activity.ActivityEvaluate;
import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.PAYActivity;
import com.calverio.calverio_android_client.Adapter.ParentOrderAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.ParentOrderBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.Popview.PopNoData;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单fragment
 */
public class OrderFragment extends Fragment implements View.OnClickListener,
        XNRNetworkListener, MyListView.OnRefreshListener,
        ParentOrderAdapter.ParentOrderButtonListener,
        ParentOrderAdapter.ParentOrderItemListener,
        ParentOrderAdapter.ParentOrderDeleteButtonListener {

    /**
     * Selected tab: 0 shows all orders, and 1 to 5 each show orders whose ParentOrderBean status
     * equals the index. It survives reloads because onFinish reapplies it.
     */
    public int index;
    XNRNetworkManager xnrNetworkManager;
    private TextView order_all_tv, order_wait_pay_tv,
            order_doing_tv, order_evaluate_tv, order_finished_tv,order_cancel_tv;
    /**
     * Underline views in tab order; switchTab shows the one whose id matches and hides the rest.
     */
    private List<TextView> tvs;

    private TextView order_all_bottom, order_wait_pay_bottom,
            order_doing_bottom, order_evaluate_bottom, order_finished_bottom,order_cancel_bottom;

    private TextView no_order_tip_tv;

    private MyListView listView;

    private View order_no_login;
    private Button order_right_now_login_btn;

    /**
     * Full list parsed from the latest GETPARENT response; it is null until the first response
     * arrives.
     */
    private List<ParentOrderBean> AllData;

    private ParentOrderAdapter parentOrderAdapter;


    /**
     * Rows currently bound to the adapter, either AllData itself or a filtered copy; positions
     * from list callbacks index into this list.
     */
    private List<ParentOrderBean> listData;

    /**
     * Last position passed to onButtonClick.
     */
    public int pos;


    /**
     * Request code shared by the login and evaluation activities; onActivityResult tells their
     * outcomes apart by result code (this value plus one, or 1402).
     */
    public static final int ORDERFRAGMENT=1400;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View content = inflater.inflate(R.layout.tab_order, container, false);

        // Must be assigned before initData, which uses it to send the request.
        xnrNetworkManager=XNRNetworkManager.getInstance();

        // initData runs before initView, so the order request starts before listView and the tab
        // views are looked up.
        initData();

        initView(content);

        return content;
    }

    /**
     * 初始化
     */
    public void init(){
        // Only with a stored tel: resets to the all tab. If AllData is still null, translatinData
        // returns early and the list appears when the next GETPARENT response arrives.
        if(!PLPLocalStorage.getSington().getTel(getActivity()).equals("")){
            this.index=0;
            switchTab(R.id.order_all_bottom);
            translatinData(index);
        }
    }

    /**
     * Lets only the first initData call start the progress dialog; later calls, one per onResume,
     * reload silently.
     */
    public boolean isFirst=true;


    /**
     * 初始化数据
     */
    private void initData() {

        // With an empty stored tel nothing is requested, and AllData keeps whatever it held
        // before.
        if (!PLPLocalStorage.getSington().getTel(getActivity())
                .equals("")) {
            if(isFirst) {
                isFirst=false;
                xnrNetworkManager.startProgressDialog(getActivity());
            }

            xnrNetworkManager.getParentOrder(getActivity(),this
            );
        }


    }

    /**
     * 初始化view
     */
    public void initView(View content) {

        tvs = new ArrayList<>();


        order_all_tv = (TextView) content.findViewById(R.id.order_all_tv);
        order_all_tv.setOnClickListener(this);

        order_doing_tv = (TextView) content.findViewById(R.id.order_doing_tv);
        order_doing_tv.setOnClickListener(this);


        order_finished_tv = (TextView) content
                .findViewById(R.id.order_finished_tv);
        order_finished_tv.setOnClickListener(this);

        order_evaluate_tv = (TextView) content
                .findViewById(R.id.order_evaluate_tv);
        order_evaluate_tv.setOnClickListener(this);

        order_wait_pay_tv = (TextView) content.findViewById(R.id.order_wait_pay_tv);
        order_wait_pay_tv.setOnClickListener(this);

        order_cancel_tv=(TextView) content.findViewById(R.id.order_cancel_tv);
        order_cancel_tv.setOnClickListener(this);


        order_all_bottom = (TextView) content
                .findViewById(R.id.order_all_bottom);

        order_wait_pay_bottom= (TextView) content.findViewById(R.id.order_wait_pay_bottom);

        order_doing_bottom = (TextView) content
                .findViewById(R.id.order_doing_bottom);

        order_evaluate_bottom = (TextView) content
                .findViewById(R.id.order_evaluate_bottom);


        order_finished_bottom = (TextView) content
                .findViewById(R.id.order_finished_bottom);

        order_cancel_bottom=(TextView) content.findViewById(R.id.order_cancel_bottom);



        // Added in the same order as index 0 to 5, though switchTab matches them by view id rather
        // than by position.
        tvs.add(order_all_bottom);
        tvs.add(order_wait_pay_bottom);
        tvs.add(order_doing_bottom);
        tvs.add(order_evaluate_bottom);
        tvs.add(order_finished_bottom);
        tvs.add(order_cancel_bottom);

        no_order_tip_tv = (TextView) content.findViewById(R.id.no_order_tip_tv);


        listView = (MyListView) content.findViewById(R.id.order_list);
        listView.setonRefreshListener(this);


        order_no_login = content.findViewById(R.id.order_no_login);
        order_right_now_login_btn = (Button) content
                .findViewById(R.id.order_right_now_login_btn);
        order_right_now_login_btn.setOnClickListener(this);

        // Chooses between the list and the no-login panel from the stored tel.
        showDataList();


    }

    /**
     * 显示数据
     */
    private void showDataList() {

        if (PLPLocalStorage.getSington().getTel(getActivity())
                .equals("")) {
            order_no_login.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            order_no_login.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        // Each tab case sets index to the status it filters, moves the underline and refilters the
        // cached AllData without a network call. Taps are ignored while the stored tel is empty.
        switch (v.getId()) {
            case R.id.order_all_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 0;
                    switchTab(R.id.order_all_bottom);
                    translatinData(index);
                }


                break;

            case R.id.order_wait_pay_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 1;
                    switchTab(R.id.order_wait_pay_bottom);
                    translatinData(index);
                }


                break;

            case R.id.order_doing_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 2;
                    switchTab(R.id.order_doing_bottom);
                    translatinData(index);
                }


                break;

            case R.id.order_evaluate_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 3;
                    switchTab(R.id.order_evaluate_bottom);
                    translatinData(index);
                }


                break;

            case R.id.order_finished_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 4;
                    switchTab(R.id.order_finished_bottom);
                    translatinData(index);
                }


                break;

            case R.id.order_cancel_tv:

                if (!PLPLocalStorage.getSington().getTel(getActivity())
                        .equals("")) {
                    index = 5;
                    switchTab(R.id.order_cancel_bottom);
                    translatinData(index);
                }


                break;


            case R.id.order_right_now_login_btn:

                // The extra flag "order" goes to ActivityLogin, and its result returns to
                // onActivityResult under request code ORDERFRAGMENT.
                Intent login=new Intent();
                login.putExtra("flag","order");
                login.setClass(getActivity(), ActivityLogin.class);
                startActivityForResult(login,ORDERFRAGMENT);


                break;


        }
    }

    /**
     * 切换数据
     */
    private void translatinData(int i) {

        // When i is 0 the fresh list is discarded and listData becomes the same list object as
        // AllData, so the "all" tab shows every order unfiltered. Before the first GETPARENT
        // response AllData is null; the tab is applied when that response arrives.
        if(AllData==null){
            return;
        }
        // Example: AllData statuses [1, 2, 1, 4]. With i = 1, listData holds the first and third
        // orders. With i = 3 it stays empty and the no-order tip is shown.
        listData=new ArrayList<>();

        if(i==0){
            listData=AllData;
        }else {
            for(int j=0;j<AllData.size();j++){
                ParentOrderBean parentOrderBean=AllData.get(j);
                if(parentOrderBean.status==i){
                    listData.add(parentOrderBean);
                }
            }
        }

        if (listData.size() == 0) {
            no_order_tip_tv.setVisibility(View.VISIBLE);
        } else {
            no_order_tip_tv.setVisibility(View.GONE);
        }

        // A new adapter is built on every call, so all three listeners must be rebound each time.
        parentOrderAdapter = new ParentOrderAdapter(getActivity(), listData);
        parentOrderAdapter.setParentOrderButtonListener(this);
        parentOrderAdapter.setParentOrderItemListener(this);
        parentOrderAdapter.setParentOrderDeleteButtonListener(this);
        listView.setAdapter(parentOrderAdapter);


    }

    /**
     * 改变选中
     */
    private void switchTab(int res) {


        // Compares each underline's id with res; an id not in tvs hides every underline.
        for (int i = 0; i < tvs.size(); i++) {
            TextView tv = tvs.get(i);
            if (res == tv.getId()) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }



    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {

        // Ends the pull-to-refresh indicator, replaces AllData with the parsed response and
        // re-applies the current tab.
        if (type == XNRNetworkType.GETPARENT) {
            listView.onRefreshComplete();
            ParentOrderBean parentOrderBean=new ParentOrderBean();

            AllData=parentOrderBean.translationData(respond);


            translatinData(index);




        }else if(type ==XNRNetworkType.PERSONINFO){

            // Reached after login() sends the tel: reloads the orders and swaps the no-login panel
            // for the list.
            xnrNetworkManager.startProgressDialog(getActivity());

            xnrNetworkManager.getParentOrder(getActivity(), this);
            showDataList();

        }else if(type ==XNRNetworkType.DELETEORDER){
            // After a delete the whole list is fetched again instead of removing the row locally.
            xnrNetworkManager.startProgressDialog(getActivity());
            xnrNetworkManager.getParentOrder(getActivity(), this);

        }
        else if(type ==XNRNetworkType.GETCHILDORDER){
            try {

                // Copies fields of the "data" object under the names order_child_no, typename and
                // count. It then passes the whole response as text to PAYActivity, whose result
                // under request code 6000 is handled in onActivityResult.
                JSONObject jsonObject = new JSONObject(respond);

                JSONObject data=jsonObject.optJSONObject("data");

                data.putOpt("order_child_no",data.optString("order_no"));
                data.putOpt("typename",data.optString("name"));
                data.put("count",data.optString("childcount"));

                Intent payintent=new Intent();
                payintent.putExtra("info",jsonObject.toString());
                payintent.setClass(getActivity(), PAYActivity.class);
                startActivityForResult(payintent,6000);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 切换状态
     */

    public void switchOrder() {
        // Reloads the order list with the progress dialog shown; the response is handled by the
        // GETPARENT branch of onFinish.
        xnrNetworkManager.startProgressDialog(getActivity());

        xnrNetworkManager.getParentOrder(getActivity(), this);
    }

    @Override
    public void onRefresh() {

        // Reloads without a progress dialog; onRefreshComplete is called only in the GETPARENT
        // branch of onFinish.
        if (!PLPLocalStorage.getSington().getTel(getActivity())
                .equals("")) {
            xnrNetworkManager.getParentOrder(getActivity(), this);
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code ORDERFRAGMENT + 1 (1401) continues with login(). Result 1402 under the same
        // request code, or 6001 under request code 6000, reloads the orders.
        if (requestCode == ORDERFRAGMENT
                && resultCode == ORDERFRAGMENT + 1) {
            login();

        }else if(requestCode == ORDERFRAGMENT
                && resultCode == 1402){
            xnrNetworkManager.startProgressDialog(getActivity());

            xnrNetworkManager.getParentOrder(getActivity(), this);
        }else if(requestCode==6000&&resultCode==6001){
            xnrNetworkManager.startProgressDialog(getActivity());

            xnrNetworkManager.getParentOrder(getActivity(), this);
        }
    }


    /**
     * 登录
     */
    private void login() {
        // Sends the stored tel to getPersonInfo; the PERSONINFO branch of onFinish then reloads
        // the orders.
        Map<String, String> parames = new HashMap<String, String>();
        String tel = PLPLocalStorage.getSington().getTel(getActivity());
        if (!tel.equals("")) {
            parames.put("tel", tel);

            xnrNetworkManager.getPersonInfo(getActivity(),parames,this);

        }
    }


    @Override
    public void onButtonClick(View v, final int pos) {
        this.pos=pos;

        // The order's status picks the action: 1 fetches the child order and then opens payment, 2
        // opens details, 3 opens evaluation for a result, and 4 or 5 asks before deleting. Any
        // other status does nothing.
        final ParentOrderBean parentOrderBean=listData.get(pos);


        if(parentOrderBean.status==1){    //待支付  跳计算订单详情
            Map<String,String> map=new HashMap<>();
            map.put("orderno",parentOrderBean.order_no);
            xnrNetworkManager.startProgressDialog(getActivity());

            xnrNetworkManager.getChildOrder(getActivity(),map,this);


        }else if(parentOrderBean.status==2){    //进行中   跳订单详情
            Intent intent = new Intent();
            intent.putExtra("data",listData.get(pos).order_no);
            intent.setClass(getActivity(), ActivityChildOrderInfo.class);
            startActivity(intent);

        }else if(parentOrderBean.status==3) {    //待评价 跳评价页面
            Intent intent = new Intent();
            intent.putExtra("data", parentOrderBean.order_no);
            intent.setClass(getActivity(), ActivityEvaluate.class);
            startActivityForResult(intent, ORDERFRAGMENT);
        }else if(parentOrderBean.status==4||parentOrderBean.status==5){   //已完成  已取消  能删除
            final PopNoData popNoData=new PopNoData(getActivity());
            popNoData.setData("确认删除该订单？");
            popNoData.setButton("确定");
            popNoData.show();
            popNoData.setPopNoDataClickLitener(new PopNoData.PopNoDataClickLitener() {
                @Override
                public void PopNoDataClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The order tapped when the dialog opened, even if the list was reloaded since.
                    map.put("order_no", parentOrderBean.order_no);
                    xnrNetworkManager.deleteParentOrder(getActivity(), map, OrderFragment.this);
                }
            });



        }



    }

    @Override
    public void onBGClick(View v, int pos) {
        // A tap on the row background opens the order details whatever the order's status.
        Intent intent = new Intent();
        intent.putExtra("data",listData.get(pos).order_no);
        intent.setClass(getActivity(), ActivityChildOrderInfo.class);
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        // showDataList runs before initData, so the panel follows the stored tel even when no
        // request is sent.
        showDataList();
        initData();

    }


    @Override
    public void onDeleteClick(View v, final int pos) {
        // Same confirmation as the status 4 and 5 path of onButtonClick. Here the order number is
        // read from listData only when the user confirms.
        final PopNoData popNoData=new PopNoData(getActivity());
        popNoData.setData("确认删除该订单？");
        popNoData.setButton("确定");
        popNoData.show();
        popNoData.setPopNoDataClickLitener(new PopNoData.PopNoDataClickLitener() {
            @Override
            public void PopNoDataClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_no", listData.get(pos).order_no);
                xnrNetworkManager.deleteParentOrder(getActivity(), map, OrderFragment.this);
            }
        });


    }
}
