/*
 * Lets the user pick a place from cascading wheels and reports each change as a province, city and
 * area triple. It has two modes: setData with ProvinceBeans followed by show drives three wheels,
 * while setData with CityBeans and a string followed by newShow drives only the city and area
 * wheels. Both setData forms flatten the beans into name lists and into maps from a name to its
 * children's names, and the wheels look up these maps as selections change. Each show method
 * starts from the first entry at every level before showing the dialog.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calverio.calverio_android_client.Model.CityBean;
import com.calverio.calverio_android_client.Model.ProvinceBean;
import com.calverio.calverio_android_client.PickerView.PickerView;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHAddressPicker{
    private PickerView province;
    private PickerView city;
    private PickerView area;
    private SelectResultListener listener;
    private List<ProvinceBean> listdata;
    private List<String> provinces;
    private List<String> citys;
    private List<String> areas;
    /**
     * Keyed by name, so two provinces or two cities that share a name keep only the list put last.
     */
    private Map<String,List<String>> cityMap;
    private Map<String,List<String>> areaMap;
    private LayoutInflater inflate;
    private AlertDialog ad;
    private List<CityBean> mCityBeans;

    /**
     * Current pick, updated by each wheel's select listener and sent together to
     * SelectResultListener on every change.
     */
    private String cur_province;
    private String cur_city;
    private String cur_area;

    public SHAddressPicker(Context context){
        inflate = LayoutInflater.from(context);
        View textEntryView = inflate.inflate(R.layout.sh_address_dialog, null);
        province = (PickerView) textEntryView.findViewById(R.id.province);
        city = (PickerView) textEntryView.findViewById(R.id.city);
        area = (PickerView) textEntryView.findViewById(R.id.area);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }

    public void setSelectResultListener(SelectResultListener listener){
        this.listener = listener;
    }

    /**
     * Must be called before show; it replaces provinces, cityMap and areaMap with fresh ones.
     */
    public void setData(List<ProvinceBean> list){
        listdata = list;
        initData();
    }
    private void initData() {
        provinces = new ArrayList<>();
        cityMap = new HashMap<>();
        areaMap = new HashMap<>();

        for (int i = 0; i < listdata.size(); i++) {
            ProvinceBean provinceBean = listdata.get(i);
            provinces.add(provinceBean.name);
            // citys and areas are fields reassigned per province and per city, so each map value
            // is its own list. After the loop they hold the last province's cities and the last
            // city's areas.
            citys = new ArrayList<>();
            for (int j = 0; j < provinceBean.children.size(); j++) {
                areas = new ArrayList<>();
                CityBean cityBean = provinceBean.children.get(j);

                citys.add(cityBean.name);
                for (int k = 0; k < cityBean.children.size(); k++) {
                    areas.add(cityBean.children.get(k).name);
                }
                areaMap.put(cityBean.name, areas);
            }
            cityMap.put(provinceBean.name, citys);
        }
    }

    /**
     * Must be called before newShow. It fills only citys and areaMap; provinces is left as it was
     * and cityMap is emptied.
     */
    public void setData(List<CityBean> list,String s){
        mCityBeans= list;
        cityMap = new HashMap<>();
        areaMap = new HashMap<>();
        citys = new ArrayList<>();
        for (int j = 0; j < mCityBeans.size(); j++) {
            areas = new ArrayList<>();
            CityBean cityBean = mCityBeans.get(j);

            citys.add(cityBean.name);
            for (int k = 0; k < cityBean.children.size(); k++) {
                areas.add(cityBean.children.get(k).name);
            }
            areaMap.put(cityBean.name, areas);
        }
    }

    /**
     * Only the city and area wheels are set up here, and cur_province is not assigned, so each
     * report carries whatever province the last show call picked, or null if show never ran.
     */
    public void newShow(){
        // The first city is the starting pick, and its areas fill the area wheel.
        cur_city = first(citys);
        cur_area = first(areaMap.get(cur_city));

        city.setData(citys);
        city.setSelected(0);
        city.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int index) {
                cur_city = text;
                List<String> ar = areaMap.get(text);
                // A city with no areas hides the area wheel and reports an empty area string;
                // otherwise the wheel reloads and the first area becomes the pick.
                if(ar.size() == 0){
                    area.setVisibility(View.INVISIBLE);
                    cur_area = "";
                }else{
                    area.setVisibility(View.VISIBLE);
                    area.setData(ar);
                    area.setSelected(0);
                    cur_area = ar.get(0);
                }
                if(listener != null)
                    listener.onSelect(cur_province,cur_city,cur_area);
            }
        });

        area.setData(areaMap.get(cur_city));
        area.setSelected(0);
        area.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int index) {
                cur_area = text;
                if (listener != null)
                    listener.onSelect(cur_province, cur_city, cur_area);
            }
        });
        // The dialog opens without calling the listener; the first report comes from the first
        // wheel change.
        ad.show();
    }
    public void show(){
        // The first province, its first city and that city's first area are the starting pick.
        cur_province = first(provinces);
        cur_city = first(cityMap.get(cur_province));
        cur_area = first(areaMap.get(cur_city));

        province.setData(provinces);
        province.setSelected(0);
        province.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int index) {
                cur_province = text;
                // Changing province reloads the cities, and picks the first city and its first
                // area with them.
                city.setData(cityMap.get(text));
                city.setSelected(0);
                cur_city = first(cityMap.get(text));
                cur_area = first(areaMap.get(cur_city));
                area.setData(areaMap.get(cur_city));
                area.setSelected(0);
                // Visibility follows whether the new city has any areas: first returns null for a
                // missing or empty list, which hides the wheel.
                area.setVisibility(cur_area == null ? View.INVISIBLE : View.VISIBLE);
                if(listener != null)
                    listener.onSelect(cur_province,cur_city,cur_area);
            }
        });
        // City and area wheels are loaded from the maps for the first province and its first city,
        // matching cur_city and cur_area.
        city.setData(cityMap.get(cur_province));
        city.setSelected(0);
        city.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int index) {
                cur_city = text;
                List<String> ar = areaMap.get(text);
                if(ar.size() == 0){
                    area.setVisibility(View.INVISIBLE);
                    cur_area = "";
                }else{
                    area.setVisibility(View.VISIBLE);
                    area.setData(ar);
                    area.setSelected(0);
                    cur_area = ar.get(0);
                }
                if(listener != null)
                    listener.onSelect(cur_province,cur_city,cur_area);
            }
        });

        area.setData(areaMap.get(cur_city));
        area.setSelected(0);
        area.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int index) {
                cur_area = text;
                if (listener != null)
                    listener.onSelect(cur_province, cur_city, cur_area);
            }
        });
        ad.show();
    }

    /** The first name of a wheel's list, or null when there is none. */
    private static String first(List<String> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Called after every wheel change with the full current pick. area is an empty string when a
     * chosen city has no areas, and null after a province change lands on a city without areas.
     */
    public interface SelectResultListener {
        void onSelect(String province, String city, String area);
    }


}
