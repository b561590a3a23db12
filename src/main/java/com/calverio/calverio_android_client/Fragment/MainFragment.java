/*
 * Runs the home tab, which shows a banner pager, a category list and a map that can be toggled.
 * Startup starts a location fix. A successful fix stores the city, then either opens city
 * selection (when no city code was stored before) or requests banners and categories for that
 * city. A failed fix requests them for a fixed fallback city. Replies come back through onFinish,
 * which picks a parser by request type. The map is built on the first controlMap call; the
 * lifecycle methods pass pause, resume, save and destroy on to it only once it exists.
 */
package com.calverio.calverio_android_client.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.calverio.calverio_android_client.Activity.ActivityMainPagerInfo;
import com.calverio.calverio_android_client.Activity.ActivitySelectCity;
import com.calverio.calverio_android_client.Adapter.ComicFairBannerPageAdapter;
import com.calverio.calverio_android_client.Adapter.MainAdapter;
import com.calverio.calverio_android_client.Adapter.MainSortAdapter;
import com.calverio.calverio_android_client.BaseMap.XNRLocationListener;
import com.calverio.calverio_android_client.BaseMap.XNRLocationManager;
import com.calverio.calverio_android_client.BaseMap.XNRMapManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.MasterBean;
import com.calverio.calverio_android_client.Model.SortInfoBean;
import com.calverio.calverio_android_client.Model.ViewPageBean;
import com.calverio.calverio_android_client.Popview.PopMasterInfo;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements XNRLocationListener, XNRNetworkListener, ComicFairBannerPageAdapter.PagerImageClickListener, XNRLocationManager.LocationErrListener {
    /**
     * Request code for the city selection screen; onActivityResult accepts only a reply with
     * result code one higher (1401).
     */
    public static int MAINFRAMENT = 1400;
    private GridView sort_grid_gridview; //分类的容器
    List<SortInfoBean> listdata; //分类的数据
    private MainSortAdapter mainSortAdapter; //分类的适配器
    private View contentView; //布局view
    /**
     * Once a fix has succeeded this becomes false, so a later onCreateView on the same instance
     * does not start location again.
     */
    public boolean isFirst = true; //判断是否第一次进入
    private XNRLocationManager xnrLocationManager;
    private XNRMapManager xnrMapManager;
    private XNRNetworkManager xnrNetworkManager;
    private Bundle savedInstanceState;
    private ListView main_sort_lv;  //排序下面内容的listview
    private LinearLayout bannerPagerInt;
    private ViewPager bannerPager;  //HeadView的viewpager
    private List<ViewPageBean> mList;
    private ComicFairBannerPageAdapter comicFairBannerPageAdapter;
    private View main_map_rl;
    private double lat;
    private double lng;
    /**
     * True while the map panel is visible. A fix moves the camera and asks for nearby masters only
     * while this is true.
     */
    private boolean isShow = false;
    private View main_sort_ll;
    /**
     * Keeps initMap to the first time the map is shown; later shows reuse the same map manager.
     */
    private boolean isFirstShowMap = true;
    /**
     * Parsed nearby-master reply. Marker click handlers read it by index.
     */
    private List<MasterBean> mMasterBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xnrNetworkManager = XNRNetworkManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tab_main, container, false);
        // The header is inflated with no parent because it is added to the list as a header view
        // below, not to the layout.
        View headerView = inflater.inflate(R.layout.main_header, null);
        mList = new ArrayList<>();
        this.savedInstanceState = savedInstanceState;
        this.contentView = contentView;
        // The location request can start before the banner pager and list exist, so its reply must
        // not be handled before these views are set up.
        initLocation(contentView, savedInstanceState);
        initViewPage(headerView);
        initSort(contentView);
        main_sort_lv = (ListView) contentView.findViewById(R.id.main_sort_lv);
        main_sort_lv.addHeaderView(headerView);

        return contentView;
    }

    /**
     * Called only from controlMap. It needs contentView and the saved state that onCreateView
     * stored.
     */
    private void initMap() {
        xnrMapManager = XNRMapManager.getInstant();
        xnrMapManager.showMap(getActivity(), savedInstanceState, contentView);
    }

    private void initLocation(View contentView, Bundle savedInstanceState) {
        main_map_rl = contentView.findViewById(R.id.main_map_rl);
        xnrLocationManager = XNRLocationManager.getInstant();
        xnrLocationManager.setLocationErrListener(this);
        if (isFirst)
            xnrLocationManager.startLocation(getActivity(), this);
    }

    private void initSort(View contentView) {
    }

    /**
     * Sizes the banner to 24% of the screen height minus two fixed bars (56dp and 54dp). For
     * example, with a 1920 px screen where dip2px gives 168 and 162, the height is (1920 - 330) *
     * 0.24 = 381.6, cast to 381.
     */
    private void initViewPage(View contentView) {
        bannerPager = (ViewPager) contentView.findViewById(R.id.main_banner_pager);
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        int height = Utils.getScreenHeight(getActivity());
        layoutParams.height = (int) ((height - Utils.dip2px(getActivity(), 56) - Utils.dip2px(getActivity(), 54)) * 0.24);
        bannerPager.setLayoutParams(layoutParams);
        bannerPagerInt = (LinearLayout) contentView.findViewById(R.id.banner_int);
        // The handler is handed to the adapter so that it can post page-advance messages too.
        comicFairBannerPageAdapter = new ComicFairBannerPageAdapter(getActivity(), bannerPager, bannerPagerInt, handler);
        comicFairBannerPageAdapter.setPagerImageClickListener(this);
    }

    /**
     * Does nothing while mList is empty. With more than one banner it starts on item 1 and, 8 s
     * later, sends one message that moves the pager forward.
     */
    private void setAdDataView() {
        if (null != mList && mList.size() > 0) {
            comicFairBannerPageAdapter.setmList(mList);
            bannerPager.setAdapter(comicFairBannerPageAdapter);
            setAdDataIntView(mList.size());
            if (mList.size() > 1) {
                bannerPager.setCurrentItem(1, false);
                handler.sendEmptyMessageDelayed(1, 8000);
            }
        }
    }

    /**
     * Rebuilds the dot indicator with one dot per banner and marks the first one red. With 0 or 1
     * banner the indicator is hidden.
     */
    private void setAdDataIntView(int size) {
        bannerPagerInt.removeAllViews();
        if (size < 2) {
            bannerPagerInt.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < size; i++) {
                ImageView img = new ImageView(getActivity());
                img.setImageResource(R.drawable.icon_samll_circle_black);
                img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                img.setPadding(10, 0, 0, 0);
                img.setScaleType(ImageView.ScaleType.CENTER);
                bannerPagerInt.addView(img);
            }
            bannerPagerInt.setVisibility(View.VISIBLE);
            ImageView imageView1 = (ImageView) bannerPagerInt.getChildAt(0);
            imageView1.setImageResource(R.drawable.icon_samll_circle_red);
        }
    }

    /**
     * Every message, whatever its what value, moves the pager one page forward. It runs on the
     * thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
        }
    };

    /**
     * Toggles the map panel. Each time it is shown, a new location fix is requested. isShow flips
     * only after the branch, so it ends up matching the visibility just set.
     */
    public void controlMap(){
        if (isShow){
            main_map_rl.setVisibility(View.GONE);
        }else{
            main_map_rl.setVisibility(View.VISIBLE);
            if (isFirstShowMap){
                initMap();
            }
            xnrLocationManager.startLocation(getActivity(),this);
            isFirstShowMap=false;
        }
        isShow=!isShow;
    }

    /**
     * 定位完成
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationResult(AMapLocation aMapLocation) {
        // A null location or a non-zero error code is ignored. No fallback data is loaded in that
        // case; the fallback comes from onLocationErr.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

            // Read before it is overwritten on the next line. The empty check below therefore
            // tests the city code stored before this fix.
            String cityCode = PLPLocalStorage.getSington().getCityCode(getActivity());
            PLPLocalStorage.getSington().saveCityCode(getActivity(), aMapLocation.getCityCode());
            PLPLocalStorage.getSington().savebyKey(getActivity(), "cityname", aMapLocation.getCity());
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            if (isShow){
                LatLng latLng = new LatLng(lat, lng);
                xnrMapManager.moveCamera(latLng);
                xnrMapManager.addOwnerMarkerOnMap(R.drawable.car,latLng,"",null);
                Map<String,String> map = new HashMap<>();
                map.put("lat",String.valueOf(lat));
                map.put("long",String.valueOf(lng));
                // The server receives the coordinates under the keys lat and long. The reply comes
                // back as GETNEARBYMASTER.
                xnrNetworkManager.getNearbyMaster(getActivity(),map,this);
            }
            // The host activity is told the city name only if it implements CityChangeListenr.
            if (getActivity() instanceof CityChangeListenr){
                ((CityChangeListenr)getActivity()).onCityChanged(aMapLocation.getCity());
            }

            if (cityCode.equals("")) {
                comeToSelectCity(aMapLocation.getCity());
            } else {
                Map<String, String> map = new HashMap<>();
                // Read again after the save above, so the requests use the city code from this
                // fix.
                map.put("citycode", PLPLocalStorage.getSington().getCityCode(getActivity()));
                xnrNetworkManager.findViewPageRequest(getActivity(), map, this);
                xnrNetworkManager.findTypeInfo(getActivity(), map, this);
            }
            isFirst = false;
        }
    }

    @Override
    public void onLocationErr() {
        Map<String, String> map = new HashMap<>();
        map.put("citycode", "010");
        xnrNetworkManager.findViewPageRequest(getActivity(), map, this);
        xnrNetworkManager.findTypeInfo(getActivity(), map, this);
        if (getActivity() instanceof CityChangeListenr){
            ((CityChangeListenr)getActivity()).onCityChanged("北京");
        }
    }

    /**
     * The city selection screen is opened with the located city and a first-run flag. Its result
     * comes back in onActivityResult under MAINFRAMENT.
     */
    public void comeToSelectCity(String city) {
        Intent intent = new Intent();
        intent.putExtra("data", city);
        intent.putExtra("isFirst", true);
        intent.setClass(getActivity(), ActivitySelectCity.class);
        startActivityForResult(intent, MAINFRAMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map manager is null until the map has been shown once, and each lifecycle hook
        // checks for this.
        if (xnrMapManager != null) {
            xnrMapManager.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        if (xnrMapManager != null) {
            xnrMapManager.resumeMap();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops any pending page-advance message so that it cannot reach bannerPager after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (xnrMapManager != null) {
            xnrMapManager.destroyMap();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (xnrMapManager != null) {
            xnrMapManager.pauseMap();
        }
        super.onPause();
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        if (type == XNRNetworkType.FINDVIEWPAGE) {
            dataProcessing(respond);
            setAdDataView();
        } else if (type == XNRNetworkType.TYPEINFO) {
            dataProcessingInfo(respond);
            // Each category reply replaces the list adapter with a new MainAdapter built from the
            // freshly parsed listdata.
            mainSortAdapter = new MainSortAdapter(getActivity(), listdata);
            MainAdapter mainAdapter = new MainAdapter(getActivity(), listdata);
            main_sort_lv.setAdapter(mainAdapter);
        } else if (type == XNRNetworkType.GETNEARBYMASTER) {
            // The bean instance is used only to call its parser.
            MasterBean masterBean = new MasterBean();
            mMasterBeans = masterBean.translationData(respond);
            addMarker();
        }
    }

    private void addMarker() {
        for (int i=0;i<mMasterBeans.size();i++){
            MasterBean masterBean = mMasterBeans.get(i);
           // The snippet holds the master's index as a string, so the click handler can look up
           // the bean again. The lat and lng strings must parse as doubles, or Double.parseDouble
           // throws.
           xnrMapManager.addOrderMarkerOnMap(R.drawable.car, new LatLng(Double.parseDouble(masterBean.lat), Double.parseDouble(masterBean.lng)), String.valueOf(i), new XNRMapManager.XNROrderInfoWindowListener() {
               @Override
               public void onClick(Marker marker) {
                   int position =Integer.parseInt(marker.getSnippet());
                   PopMasterInfo popMasterInfo = new PopMasterInfo(getActivity());
                   popMasterInfo.setData(mMasterBeans.get(position));
                   popMasterInfo.show();
               }
           });
        }
    }

    /**
     * listdata is replaced before parsing. A JSON error partway through leaves the entries parsed
     * up to that point.
     */
    private void dataProcessingInfo(String respond) {
        listdata = new ArrayList<>();
        try {
            JSONArray jsondata = new JSONObject(respond).getJSONArray("data");
            for (int i = 0; i < jsondata.length(); i++) {
                SortInfoBean sortInfoBean = new SortInfoBean(jsondata.getJSONObject(i));
                listdata.add(sortInfoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dataProcessing(String respond) {
        try {
            // The banners are read into a new list and replace mList only when the whole reply
            // parses, so a malformed reply keeps the banners that are shown.
            List<ViewPageBean> list = new ArrayList<>();
            JSONArray jsdata = new JSONObject(respond).getJSONArray("data");
            for (int i = 0; i < jsdata.length(); i++) {
                JSONObject obj = jsdata.getJSONObject(i);
                ViewPageBean bean = new ViewPageBean();
                bean.iid = obj.optInt("id");
                bean.photo = obj.optString("photo");
                bean.url = obj.optString("url");
                // Unlike the other fields, title is required. A missing title throws, and the
                // reply is not used.
                bean.top_title = obj.getString("title");
                list.add(bean);
            }
            mList.clear();
            mList.addAll(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked city comes back in the extras code and cityname. Banners and categories are
        // then reloaded for it.
        if (requestCode == MAINFRAMENT && resultCode == MAINFRAMENT + 1) {
            String citycode = data.getStringExtra("code");
            String cityname = data.getStringExtra("cityname");
            Map<String, String> map = new HashMap<>();
            map.put("citycode", citycode);
            if (getActivity() instanceof CityChangeListenr){
                ((CityChangeListenr)getActivity()).onCityChanged(cityname);
            }
            xnrNetworkManager.findViewPageRequest(getActivity(), map, this);
            xnrNetworkManager.findTypeInfo(getActivity(), map, this);
        }
    }

    @Override
    public void onImageClick(View view, int pos) {
        String image_url = mList.get(pos).url;
        if (image_url.contains("http://") || image_url.contains("https://")) {
            Intent intent = new Intent();
            intent.putExtra("data", image_url);
            intent.putExtra("title", mList.get(pos).top_title);
            intent.setClass(getActivity(), ActivityMainPagerInfo.class);
            startActivity(intent);
        }

    }

    /**
     * Implemented by a host activity that shows the current city name. The fragment checks for it
     * with instanceof each time a city is chosen.
     */
    public interface CityChangeListenr{
        void onCityChanged(String cityName);
    }
}
