/*
 * Fetches the city list when opened, shows it, and on a row tap stores that city's code and name
 * locally and returns them to the caller. The list arrives later in onFinish under GETCITY, which
 * fills listData and builds the adapter from it, so row positions index the same list that is
 * shown. With isFirst true the title bar offers no back button.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.SelectCityAdapter;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MainFragment;
import com.calverio.calverio_android_client.Model.CityBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.List;

/**
 * 选择城市页面: extras "data" (the current city name) and "isFirst" (the first choice, which
 * offers no back button). A pick is stored and returned as MainFragment.MAINFRAMENT + 1.
 */
public class ActivitySelectCity extends BaseActivity implements View.OnClickListener, XNRNetworkListener, SelectCityAdapter.BGClickListener {

    private View select_city_top;
    private TextView top_title;
    private Button top_left_btn;
    private TextView current_city_tv;
    private ListView select_city_list;

    /**
     * Null until the GETCITY reply arrives; no adapter is set before then, so there are no rows to
     * tap earlier.
     */
    private List<CityBean> listData;
    private XNRNetworkManager xnrNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_select_city);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initView();
        xnrNetworkManager.startProgressDialog(this);
        // The progress dialog is started before the request whose reply fills the list.
        xnrNetworkManager.getCity(this, this);
    }

    private void initView() {
        select_city_top = findViewById(R.id.select_city_top);
        top_title = (TextView) select_city_top.findViewById(R.id.top_title);
        top_title.setText(Constant.SELECTCITY);
        top_left_btn = (Button) select_city_top.findViewById(R.id.top_left_btn);
        // A missing isFirst counts as false, so the back button shows.
        top_left_btn.setVisibility(getIntent().getBooleanExtra("isFirst", false) ? View.GONE : View.VISIBLE);
        top_left_btn.setOnClickListener(this);
        current_city_tv = (TextView) findViewById(R.id.current_city_tv);
        String city = getIntent().getStringExtra("data");
        // A missing "data" extra shows the label with an empty name.
        current_city_tv.setText("当前城市：" + (city == null ? "" : city));
        select_city_list = (ListView) findViewById(R.id.select_city_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the shared network manager.
        xnrNetworkManager.destroyNetwork(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_left_btn) {
            finish();
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.GETCITY) {
            listData = new CityBean().stranslationData(respond);
            SelectCityAdapter selectCityAdapter = new SelectCityAdapter(this, listData);
            // Taps on a row's background reach onBGClick with that row's position.
            selectCityAdapter.setBGClickListener(this);
            select_city_list.setAdapter(selectCityAdapter);
        }
    }

    @Override
    public void onBGClick(View view, int position) {
        CityBean cityBean = listData.get(position);
        // Stored for later use and also returned in the "code" and "cityname" extras under result
        // code MainFragment.MAINFRAMENT + 1.
        PLPLocalStorage.getSington().saveCityCode(this, cityBean.code);
        PLPLocalStorage.getSington().savebyKey(this, "cityname", cityBean.name);
        Intent intent = new Intent();
        intent.putExtra("code", cityBean.code);
        intent.putExtra("cityname", cityBean.name);
        setResult(MainFragment.MAINFRAMENT + 1, intent);
        finish();
    }
}
