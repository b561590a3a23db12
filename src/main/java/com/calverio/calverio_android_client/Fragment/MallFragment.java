/*
 * Shows the mall tab as a pull-to-refresh list of cards loaded by the getMall request, with a
 * progress dialog on the first load only. Tapping a card checks for a stored phone number. With
 * one, the card opens in the purchase screen; without one, the login screen opens for a result. A
 * successful login result makes the fragment request the person's info for the stored number.
 * onFinish handles only GETMALL replies, so the person-info reply passes through it unused.
 */
package com.calverio.calverio_android_client.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.ActivityWorryFreeBuy;
import com.calverio.calverio_android_client.Adapter.MallAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;
import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallFragment extends Fragment implements View.OnClickListener, XNRNetworkListener, MallAdapter.MallClickListener {

    /**
     * Request code for the login screen. onActivityResult acts only on result code 1101 (MALL +
     * 1).
     */
    public static int MALL = 1100;

    private XNRNetworkManager xnrNetworkManager;
    private MyListView mall_card_list;
    /**
     * Cards from the latest getMall reply. pos in onMallClick indexes this list.
     */
    List<CarefreeCardBean> listData;
    private MallAdapter mallAdapter;
    /**
     * While true, each reply builds a new adapter and attaches it; otherwise the existing adapter
     * is notified.
     */
    private boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tab_mall, container, false);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        mall_card_list = (MyListView) contentView.findViewById(R.id.mall_card_list);
        // A pull repeats the same request without the progress dialog. The reply ends the refresh
        // state in onFinish.
        mall_card_list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                xnrNetworkManager.getMall(getActivity(), MallFragment.this);
            }
        });
        xnrNetworkManager.startProgressDialog(getActivity());
        xnrNetworkManager.getMall(getActivity(), this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.GETMALL) {
            // Ends the refresh state before parsing, so a reply that fails to parse still stops
            // the spinner.
            mall_card_list.onRefreshComplete();
            listData = translateData(respond);
            if (isFirst) {
                mallAdapter = new MallAdapter(getActivity(), listData);
                mallAdapter.setMallClickListener(this);
                mall_card_list.setAdapter(mallAdapter);
            } else {
                mallAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Missing fields fall back to the opt defaults (0 or an empty string). A JSON error partway
     * through keeps the cards parsed before it.
     */
    public List<CarefreeCardBean> translateData(String respond) {
        List<CarefreeCardBean> list = new ArrayList<>();
        try {
            JSONObject jsobj = new JSONObject(respond);
            // A reply without "data" throws here and gives an empty list.
            JSONArray array = jsobj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                CarefreeCardBean carefreeCardBean = new CarefreeCardBean();
                JSONObject objj = array.getJSONObject(i);
                carefreeCardBean.id = objj.optInt("id");
                carefreeCardBean.vipname = objj.optString("vipname");
                carefreeCardBean.url = objj.optString("url");
                carefreeCardBean.remark = objj.optString("remark");
                carefreeCardBean.money = objj.optString("money");
                carefreeCardBean.paymoney = objj.optString("paymoney");
                carefreeCardBean.savemoney = objj.optString("savemoney");
                carefreeCardBean.version_type = objj.optInt("version_type");
                carefreeCardBean.vaildtime = objj.optInt("vaildtime");
                carefreeCardBean.createtime = objj.optInt("createtime");
                carefreeCardBean.cardnum = objj.optString("cardnum");
                carefreeCardBean.color = objj.optString("color");
                carefreeCardBean.background = objj.optString("background");
                carefreeCardBean.icon = objj.optString("icon");
                list.add(carefreeCardBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onMallClick(View view, int pos) {
        // An empty stored number counts as not logged in.
        String tel = PLPLocalStorage.getSington().getTel(getActivity());
        if (tel.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("flag", "mall");
            intent.setClass(getActivity(), ActivityLogin.class);
            startActivityForResult(intent, MALL);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActivityWorryFreeBuy.class);
            // The selected card object is passed whole as the data extra.
            intent.putExtra("data", listData.get(pos));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MALL && resultCode == MALL + 1) {
            login();
        }
    }

    /**
     * Does nothing when no number was stored by the login screen.
     */
    private void login() {
        Map<String, String> parames = new HashMap<>();
        String tel = PLPLocalStorage.getSington().getTel(getActivity());
        if (!tel.equals("")) {
            parames.put("tel", tel);
            xnrNetworkManager.getPersonInfo(getActivity(), parames, this);
        }

    }
}
