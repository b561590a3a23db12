/*
 * Lets the user add a new visit address or edit an existing one, depending on the "marker" intent
 * extra. onCreate runs getData, initView and setData in that order. getData reads the extra, and
 * in edit mode the serialized AddressInfoBean. initView wires the views, and setData then fills
 * them. Tapping the area row requests the city list; the GETCITY reply opens an SHAddressPicker
 * whose onSelect callback stores the province, city and area fields. Save checks the form and
 * sends an add or edit request; that reply rebuilds an AddressInfoBean from the form and returns
 * it as the activity result before finishing.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.Model.AreaBean;
import com.calverio.calverio_android_client.Model.CityBean;
import com.calverio.calverio_android_client.Model.ProvinceBean;
import com.calverio.calverio_android_client.Popview.SHAddressPicker;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑或者添加收货地址页面
 */
public class ActivityEditeAddress extends BaseActivity implements View.OnClickListener, SHAddressPicker.SelectResultListener, XNRNetworkListener {

    /**
     * Views are looked up once in initView; the title bar's own views are found inside the
     * included edite_address_top layout rather than on the whole activity.
     */
    private View edite_address_top;
    private TextView top_title;
    private Button top_left_btn;
    private Button address_save_btn;
    private EditText address_name_et;
    private EditText address_tel_et;
    private EditText address_et;
    private TextView select_address;
    private RadioButton man;
    private RadioButton woman;
    private CheckBox default_address;
    private View address_select;

    /**
     * Read from the "marker" extra and dereferenced with equals, so the starting intent must carry
     * it.
     */
    private String purpose;//到这个页面的目的 edite 编辑  add 添加
    /**
     * Set only in edit mode; its iid identifies the record in the edit request and is copied into
     * the returned bean.
     */
    private AddressInfoBean addressInfoBean;
    private XNRNetworkManager xnrNetworkManager;
    private List<ProvinceBean> provinceList;

    /**
     * province, city and area start from the edited bean's names and are replaced whenever the
     * picker reports a choice; save refuses to send while province or city is null, so in add mode
     * an area must be picked first.
     */
    private String province;
    private String city;
    private String area;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_edite_address);
        getData();
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initView();
        // setData writes into the views, so it must follow initView.
        setData();
    }




    private void setData() {
        // Only edit mode pre-fills the form; in add mode it stays empty.
        if (purpose.equals("edite")) {
            address_name_et.setText(addressInfoBean.name);
            address_tel_et.setText(addressInfoBean.tel);
            address_et.setText(addressInfoBean.address);
            // sex 1 checks the woman button and any other value checks man, the same encoding save
            // uses (man checked gives 0, otherwise 1).
            if (addressInfoBean.sex == 1) {
                woman.setChecked(true);
            } else {
                man.setChecked(true);
            }
            // Same space-separated label format that onSelect writes, e.g. "P C A".
            select_address.setText(addressInfoBean.proname + " " + addressInfoBean.cityname + " " + addressInfoBean.areaname);
            // status 1 marks the default address.
            default_address.setChecked(addressInfoBean.status == 1);
        }
    }

    private void getData() {
        purpose = getIntent().getStringExtra("marker");
        if (purpose.equals("edite")) {
            addressInfoBean = (AddressInfoBean) getIntent().getSerializableExtra("data");
            province = addressInfoBean.proname;
            city = addressInfoBean.cityname;
            area = addressInfoBean.areaname;
        }
    }

    private void initView() {
        edite_address_top = findViewById(R.id.edite_address_top);
        top_title = (TextView) edite_address_top.findViewById(R.id.top_title);
        top_title.setText("上门地址信息");
        top_left_btn = (Button) edite_address_top.findViewById(R.id.top_left_btn);
        top_left_btn.setVisibility(View.VISIBLE);
        top_left_btn.setOnClickListener(this);
        address_save_btn = (Button) findViewById(R.id.address_save_btn);
        address_save_btn.setOnClickListener(this);

        address_name_et = (EditText) findViewById(R.id.address_name_et);
        address_tel_et = (EditText) findViewById(R.id.address_tel_et);
        address_et = (EditText) findViewById(R.id.address_et);
        select_address = (TextView) findViewById(R.id.select_address);
        man = (RadioButton) findViewById(R.id.man);
        woman = (RadioButton) findViewById(R.id.woman);
        default_address = (CheckBox) findViewById(R.id.default_address);
        address_select = findViewById(R.id.address_select);
        address_select.setOnClickListener(this);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_edite_address, menu);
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
        switch (v.getId()){
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.address_select:
                // The progress dialog opens before the city request; the reply arrives in onFinish
                // as GETCITY.
                xnrNetworkManager.startProgressDialog(this);
                xnrNetworkManager.getCity(this,this);
                break;
            case R.id.address_save_btn:
                String address_name=address_name_et.getText().toString();
                String address_tel=address_tel_et.getText().toString();
                String address_address=address_et.getText().toString();
                boolean man_checked=man.isChecked();
                boolean woman_checked=woman.isChecked();
                // Only the three text fields and province/city are checked; area may still be null
                // when sent.
                if (address_name.equals("") || address_tel.equals("")||address_address.equals("")||province==null||city==null){
                    ToastUtil.show(this,R.string.address_null);
                }else{
                    Map map=new HashMap();
                    map.put("name",address_name);
                    // Sex is "0" when man is checked and "1" otherwise, including when neither
                    // button is checked.
                    map.put("sex",String.valueOf(man_checked?0:1));
                    map.put("tel",address_tel);
                    map.put("address", address_address);
                    map.put("proname", "");
                    map.put("cityname",city);
                    map.put("areaname", area);
                    // "1" sets this address as the default, "0" does not.
                    map.put("status", (default_address.isChecked()?"1":"0"));
                    // Only "add" creates a record; any other purpose takes the edit path, which
                    // adds the record id to the map.
                    if (purpose.equals("add")) {// 添加
                        xnrNetworkManager.addAddress(this, map, this);
                    }else {// 编辑
                        map.put("id", String.valueOf(addressInfoBean.iid));
                        // Logs the whole request map under tag "test".
                        Log.i("test","*****"+map.toString());
                        xnrNetworkManager.editeAdress(this, map, this);
                    }
                }
                break;
        }

    }


    /**
     * Parses a JSON array of provinces, each with a "province" name and a "provinceInfo" array of
     * cities, each with a "city" name and an optional "cityInfo" array of area names, into a
     * ProvinceBean/CityBean/AreaBean tree, then shows a picker over it. On JSONException the stack
     * trace is printed and no picker is shown.
     */
    private void ParserChina(String data) {
        provinceList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                ProvinceBean provinceBean = new ProvinceBean();
                provinceBean.name=object.optString("province");
                provinceBean.children = new ArrayList<>();
                JSONArray provinceInfo=object.optJSONArray("provinceInfo");
                for (int j = 0; j < provinceInfo.length(); j++) {
                    CityBean cityBean=new CityBean();
                    JSONObject city=provinceInfo.getJSONObject(j);
                    cityBean.name=city.optString("city");
                    cityBean.children=new ArrayList<>();
                    JSONArray cityinfo=city.optJSONArray("cityInfo");
                    // A missing or empty cityInfo array leaves the city with an empty area list,
                    // but the city is still added.
                    if (cityinfo !=null) {
                        if (cityinfo.length() != 0) {
                            for (int k = 0; k < cityinfo.length(); k++) {
                                AreaBean areaBean = new AreaBean();
                                areaBean.name=cityinfo.optString(k);
                                cityBean.children.add(areaBean);
                            }
                        }
                    }
                    provinceBean.children.add(cityBean);
                }
                provinceList.add(provinceBean);
            }

            // The picker is built only after the whole array has been parsed, so any parse error
            // skips it.
            SHAddressPicker shAddressPicker = new SHAddressPicker(this);
            shAddressPicker.setData(provinceList);
            shAddressPicker.setSelectResultListener(this);
            shAddressPicker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSelect(String province, String city, String area) {
        // Null parts from the picker become empty strings, so the save check (which tests only for
        // null) passes after any pick and the label never shows "null".
        this.province=(province==null?"":province);
        this.city=(city==null?"":city);
        this.area=(area==null?"":area);
        select_address.setText(this.province + " " + this.city + " " + this.area);

    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.ADDADDRESS) {
            try {
                JSONObject object=new JSONObject(respond);
                // The new record's id is read from the reply's "data" object; optInt yields 0 when
                // "id" is absent.
                JSONObject  dataObject=object.optJSONObject("data");
                int id=dataObject.optInt("id");
                // A new address is returned as default (status 1) when the default box was checked.
                int status=default_address.isChecked()?1:0;
                Intent intent=new Intent();
                // The returned bean is built from the current form fields, not from the server
                // reply.
                AddressInfoBean addressInfoBean=new AddressInfoBean();
                String address_name=address_name_et.getText().toString();
                String address_tel=address_tel_et.getText().toString();
                String address_address=address_et.getText().toString();

                addressInfoBean.name = address_name;
                addressInfoBean.address = address_address;
                addressInfoBean.sex =  (man.isChecked()?0:1);
                addressInfoBean.cityname = city;
                addressInfoBean.proname = province;
                addressInfoBean.tel = address_tel;
                addressInfoBean.areaname = area;
                addressInfoBean.status =status;
                addressInfoBean.iid=id;
                intent.putExtra("address",addressInfoBean);
                // The result code is ADDADDRESS + 1, which lets the caller tell an added address
                // from an edited one (EditeADDRESS + 1).
                setResult(ActivityAddressManage.ADDADDRESS + 1, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (type == XNRNetworkType.EDITEADDRESS) {
            Intent intent=new Intent();
            AddressInfoBean addressinfo=new AddressInfoBean();
            String address_name=address_name_et.getText().toString();
            String address_tel=address_tel_et.getText().toString();
            String address_address=address_et.getText().toString();

            addressinfo.name = address_name;
            addressinfo.address = address_address;
            addressinfo.sex =  (man.isChecked()?0:1);
            addressinfo.cityname = city;
            addressinfo.proname = province;
            addressinfo.tel = address_tel;
            addressinfo.areaname = area;
            // An edited address likewise takes its status from the checkbox.
            addressinfo.status =default_address.isChecked()?1:0;
            // The edit reply is not parsed, so the id is carried over from the bean this page was
            // opened with.
            addressinfo.iid=addressInfoBean.iid;
            intent.putExtra("address",addressinfo);
            setResult(ActivityAddressManage.EditeADDRESS + 1, intent);
            finish();
        }else if (type==XNRNetworkType.GETCITY){
            Log.i("test",respond);
            CityBean bean=new CityBean();
            // CityBean.stranslationData turns the raw reply into the city list; the choice comes
            // back through onSelect.
            List<CityBean> data= bean.stranslationData(respond);
            SHAddressPicker shAddressPicker = new SHAddressPicker(this);
            // The picker gets a null second argument and is opened with newShow.
            shAddressPicker.setData(data,null);
            shAddressPicker.setSelectResultListener(this);
            shAddressPicker.newShow();
        }
    }
}
