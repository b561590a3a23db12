/*
 * Lists the user's saved addresses from the server and lets them add, edit, delete, set a default
 * or, when opened with a source extra, pick one and return it. Every server answer comes back
 * through onFinish, which branches on XNRNetworkType: FINDADDRESS refills listData in place,
 * SETDEFULT moves the status-1 flag, and DELETEADDRESS fetches the whole list again. listData is
 * the same list object the adapter was built with, so each change becomes visible through
 * notifyDataSetChanged. The static helpers translateAddress and getDefultAddress let other screens
 * turn the server's address JSON, or the default kept in PLPLocalStorage, into an AddressInfoBean.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.AddressListAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Popview.PopNoData;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理页面
 * Opened with a "source" extra (e.g. ActivityConfirmOrder.CONFIRMORDERFLAG) it picks: a row click
 * returns result PICKADDRESS with the row's AddressInfoBean under "data".
 */
public class ActivityAddressManage extends BaseActivity implements View.OnClickListener, XNRNetworkListener,
        AddressListAdapter.RadioButtonChangeListener, AddressListAdapter.AdapterButtonClickListener, AddressListAdapter.SelectAddressListener {

    /**
     * Request code for adding; the add screen must answer with ADDADDRESS + 1, i.e. 1001, for the
     * list to be reloaded.
     */
    public static int ADDADDRESS = 1000;
    /**
     * Request code for editing, paired with result 1003 (EditeADDRESS + 1).
     */
    public static int EditeADDRESS = 1002;
    /**
     * Used as the result code of a pick and, by ActivityConfirmOrder, as its request code too.
     */
    public static int PICKADDRESS = 1301;

    private View address_manage_top;
    private TextView top_title;
    private Button top_left_btn, top_right_btn;
    private ListView address_list;
    private TextView no_address_tip_tv;

    /**
     * The "source" extra; any non-null value turns row clicks into picks, and its content is not
     * checked.
     */
    private String source;
    /**
     * Shared with the adapter and only cleared and refilled, never replaced, so the adapter keeps
     * seeing the current rows.
     */
    private List<AddressInfoBean> listData = new ArrayList<>();
    private AddressListAdapter addressListAdapter;
    private XNRNetworkManager xnrNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_address_manage);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        source = getIntent().getStringExtra("source");
        initView();
        // Loads once at creation; later reloads follow add or edit results and deletes.
        loadAddress();
    }

    private void initView() {
        address_manage_top = findViewById(R.id.address_manage_top);
        top_title = (TextView) address_manage_top.findViewById(R.id.top_title);
        top_title.setText(Constant.ADDRESSTITLE);
        top_left_btn = (Button) address_manage_top.findViewById(R.id.top_left_btn);
        top_left_btn.setVisibility(View.VISIBLE);
        top_left_btn.setOnClickListener(this);
        top_right_btn = (Button) address_manage_top.findViewById(R.id.top_right_btn);
        top_right_btn.setVisibility(View.VISIBLE);
        top_right_btn.setText(Constant.ADD);
        top_right_btn.setOnClickListener(this);

        no_address_tip_tv = (TextView) findViewById(R.id.no_address_tip_tv);
        address_list = (ListView) findViewById(R.id.address_list);
        addressListAdapter = new AddressListAdapter(this, listData);
        addressListAdapter.setRadioButtonChangeListener(this);
        addressListAdapter.setAdapterButtonClickListener(this);
        addressListAdapter.setSelectAddressListener(this);
        address_list.setAdapter(addressListAdapter);
    }

    private void loadAddress() {
        xnrNetworkManager.startProgressDialog(this);
        xnrNetworkManager.findAddress(this, this);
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
            case R.id.top_right_btn:
                Intent intent = new Intent();
                intent.putExtra("marker", "add");
                intent.setClass(this, ActivityEditeAddress.class);
                startActivityForResult(intent, ADDADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the child returned the matching +1 code, e.g. request 1000 with result
        // 1001; a cancel or any other result leaves the list as it is.
        if ((requestCode == ADDADDRESS && resultCode == ADDADDRESS + 1)
                || (requestCode == EditeADDRESS && resultCode == EditeADDRESS + 1)) {
            loadAddress();
        }
    }

    @Override
    public void onDefultChanged(int position) {
        // A row that is already the default (status 1) sends nothing.
        AddressInfoBean addressInfoBean = listData.get(position);
        if (addressInfoBean.status != 1) {
            Map<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(addressInfoBean.iid));
            xnrNetworkManager.startProgressDialog(this);
            xnrNetworkManager.setDefultAddress(this, map, this);
        }
        // The row shows the stored status until the server answers.
        addressListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHandleClick(View v, int position) {
        // Final so the delete dialog's listener can still use this bean after the method has
        // returned.
        final AddressInfoBean addressInfoBean = listData.get(position);
        if (v.getId() == R.id.item_address_info_edit_btn) {
            Intent intent = new Intent();
            intent.putExtra("marker", "edite");
            intent.putExtra("data", addressInfoBean);
            intent.setClass(this, ActivityEditeAddress.class);
            startActivityForResult(intent, EditeADDRESS);
        } else if (v.getId() == R.id.item_address_delete_btn) {
            // The delete request goes out only if the user confirms in the dialog; its
            // DELETEADDRESS answer triggers a full reload.
            PopNoData popNoData = new PopNoData(this);
            popNoData.setData("确认删除该地址？");
            popNoData.setPopNoDataClickLitener(new PopNoData.PopNoDataClickLitener() {
                @Override
                public void PopNoDataClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", String.valueOf(addressInfoBean.iid));
                    xnrNetworkManager.startProgressDialog(ActivityAddressManage.this);
                    xnrNetworkManager.deleteAddress(ActivityAddressManage.this, map, ActivityAddressManage.this);
                }
            });
            popNoData.show();
        }
    }

    @Override
    public void onSelectAddress(int position) {
        // Without a source extra a row click does nothing here.
        if (source != null) {
            Intent intent = new Intent();
            intent.putExtra("data", listData.get(position));
            // ActivityConfirmOrder reads this bean back with getSerializableExtra under the same
            // "data" key.
            setResult(PICKADDRESS, intent);
            finish();
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.FINDADDRESS) {
            translationData(respond);
            // The tip shows whenever listData is empty after the refill.
            no_address_tip_tv.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
            addressListAdapter.notifyDataSetChanged();
        } else if (type == XNRNetworkType.SETDEFULT) {
            JSONObject data = null;
            try {
                // An answer without a data object is logged and ignored, leaving the rows and the
                // stored default unchanged.
                data = new JSONObject(respond).getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The server's echoed address becomes the stored default, so getDefultAddress on other
            // screens returns it.
            PLPLocalStorage.getSington().setDefultAddress(this, data.toString());
            for (AddressInfoBean bean : listData) {
                // Exactly the rows whose iid equals the returned id get status 1 and all others
                // get 0, e.g. a returned id of 7 makes the row with iid 7 the only default.
                bean.status = (bean.iid == data.optInt("id")) ? 1 : 0;
            }
            addressListAdapter.notifyDataSetChanged();
        } else if (type == XNRNetworkType.DELETEADDRESS) {
            loadAddress();
        }
    }

    /**
     * Fills listData from the FINDADDRESS answer and keeps the locally stored default address in
     * step with the server's (status 1), so edits and deletes of the default reach it too.
     */
    private void translationData(String respond) {
        // Cleared first, so a parse error partway leaves only the rows read before the failure.
        listData.clear();
        // Stays empty when no row has status 1, which clears the stored default below.
        String defult = "";
        try {
            JSONArray array = new JSONObject(respond).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AddressInfoBean bean = translateAddress(object);
                if (bean.status == 1) {
                    // If several rows have status 1, the last one read is stored.
                    defult = object.toString();
                }
                listData.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips setDefultAddress, so a malformed answer leaves the stored
            // default untouched.
            return;
        }
        PLPLocalStorage.getSington().setDefultAddress(this, defult);
    }

    /** The locally stored default address, or null when there is none. */
    public static AddressInfoBean getDefultAddress(Context context) {
        String defult = PLPLocalStorage.getSington().getDefultAddress(context);
        // An empty string means nothing is stored; a stored value that fails to parse also gives
        // null.
        if (defult.equals("")) {
            return null;
        }
        try {
            return translateAddress(new JSONObject(defult));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** An address of the server's (FINDADDRESS, SETDEFULT, the stored default) as a bean. */
    public static AddressInfoBean translateAddress(JSONObject object) {
        // The opt getters do not throw on a missing key: absent numbers become 0 and absent
        // strings "", so a missing status reads as not default.
        AddressInfoBean bean = new AddressInfoBean();
        bean.iid = object.optInt("id");
        bean.name = object.optString("name");
        bean.tel = object.optString("tel");
        bean.sex = object.optInt("sex");
        bean.proname = object.optString("proname");
        bean.cityname = object.optString("cityname");
        bean.areaname = object.optString("areaname");
        bean.address = object.optString("address");
        bean.vip = object.optInt("vip");
        bean.status = object.optInt("status");
        return bean;
    }
}
