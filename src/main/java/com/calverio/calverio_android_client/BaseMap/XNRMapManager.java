/*
 * Drives one AMap 2D map as a shared singleton. showMap must run first: it binds the MapView,
 * keeps the application context and obtains aMap, and every other method dereferences these.
 * Callers then place markers in three roles: order markers gathered in a list, one owner marker
 * that is replaced on each add, and an address marker. Each role has its own click listener held
 * in a field. Once the camera listener is registered, each finished camera move reverse-geocodes
 * the map centre through XNRParseAdress, with this manager passed as its XNRParseAdressListener,
 * and the formatted address is forwarded to the XNRAdressChangeListener. The lifecycle methods
 * pass the host's state-saving, resume, pause and destroy events on to the MapView.
 */
package com.calverio.calverio_android_client.BaseMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.List;

public class XNRMapManager implements AMap.OnCameraChangeListener,//移动监听
        XNRParseAdressListener,//转化监听
        AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {


    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private Context context;

    private XNRAddressInfoWindowListener addressListener;//地址定点点击监听器
    private XNROrderInfoWindowListener orderListener;//工单定点点击监听器
    private XNROWNERInfoWindowListener ownerListener;//用户定点点击监听器

    private Marker addressMarker;//表示位置所在的定点
    private Marker ownerMarker;//用户位置
    /**
     * Created eagerly at class load, so every caller shares the same map, markers and listeners,
     * and a later showMap call rebinds all of them.
     */
    private static final XNRMapManager instant = new XNRMapManager();

    /**
     * Collects every marker added by either addOrderMarkerOnMap overload so removeAllOrderMarker
     * can take them off the map.
     */
    private List<Marker> orderMarkerList = new ArrayList<>();//各种任务定点的list，

    private XNRMapManager() {
    }

    public static XNRMapManager getInstant() {
        return instant;
    }

    //初始化地图
    public void showMap(Activity activity, Bundle savedInstanceState, View fragment) {
        mapView = (MapView) fragment.findViewById(R.id.map);
        context = activity.getApplicationContext();
        // The MapView must receive onCreate before getMap is used. Passing savedInstanceState lets
        // it restore what saveInstanceState stored.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setOnMarkerClickListener(this);
    }

    //添加工单
    public void addOrderMarkerOnMap(int ResId, LatLng latLng, String info, XNROrderInfoWindowListener listener) {
        // An anchor of (0.5, 0.5) centres the icon on latLng, and info travels as the marker's
        // snippet.
        Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(ResId)).position(latLng).snippet(info));
        // Overwritten on every add, so the listener passed last handles clicks for every order
        // marker, including older ones.
        orderListener = listener;
        orderMarkerList.add(marker);
    }

    public void addOrderMarkerOnMap(Bitmap bitmap, LatLng latLng, String info, XNROrderInfoWindowListener listener) {
        Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(latLng).snippet(info));
        orderListener = listener;
        orderMarkerList.add(marker);
    }

    //删除所有定点
    public void removeAllOrderMarker() {
        // Takes only the collected order markers off the map; the owner and address markers stay.
        for (int i = 0; i < orderMarkerList.size(); i++)
            orderMarkerList.get(i).remove();
    }

    //添加自己位置
    public void addOwnerMarkerOnMap(int ResId, LatLng latLng, String info, XNROWNERInfoWindowListener listener) {
        // Removing the previous marker first keeps at most one owner marker on the map.
        if (ownerMarker != null)
            ownerMarker.remove();
        ownerMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(ResId)).position(latLng).snippet(info));
        // Only resets the zoom to 13; the camera is not recentred on latLng.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
        ownerListener = listener;
    }

    //添加地址定点，需要进行地址转化
    public void addAdressMarker(int resId) {
        // An anchor of (0.5, 1.0) puts the icon's bottom centre on the point, like a pin.
        addressMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(resId)));
        // From now on each finished camera move triggers a reverse-geocode lookup in
        // onCameraChangeFinish.
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Returns null until showMap has run.
     */
    public AMap getaMap() {
        return aMap;
    }

    //防止杀后台后地图黑屏，保存状态
    public void saveInstanceState(Bundle outState) {
        // The host's onSaveInstanceState must call this so that showMap's onCreate can restore the
        // map later.
        mapView.onSaveInstanceState(outState);
    }

    public void destroyMap() {
        mapView.onDestroy();
    }

    public void resumeMap() {
        mapView.onResume();
    }

    public void pauseMap() {
        mapView.onPause();
    }

    public void setCameraChange() {
        aMap.setOnCameraChangeListener(this);

    }

    public void moveCamera(final LatLng mLatLngMy) {
        // Arguments are target, zoom 18, tilt 0 and bearing 30, so the camera both zooms in and
        // rotates.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLngMy, 18f, 0, 30)));
    }

    //地图移动回调方法
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    //移动结束地址转化监听
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // A new XNRParseAdress is created for every finished move, using the application context
        // kept by showMap, and the current map centre is looked up.
        XNRParseAdress xnrParseAdress = new XNRParseAdress(context);
        xnrParseAdress.getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), this);
    }

    //反地址编码回调
    @Override
    public void onRegeocodeFinish(RegeocodeResult regeocodeResult) {
        // The listener is optional; before setAdressListener is called, the formatted address is
        // dropped.
        String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        if (xnrAdressChangeListener != null)
            xnrAdressChangeListener.onAdressChanged(addressName);
    }

    //地址编码回到
    @Override
    public void onGeocodeFinish(GeocodeResult geocodeResult) {
        //没有匹配的地址时不动
        if (geocodeResult.getGeocodeAddressList().isEmpty())
            return;
        // Only the first match is used. For example, a query with three hits animates to the first
        // one at zoom 15.
        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(address.getLatLonPoint()), 15));
        // The owner marker, if one exists, is moved to the geocoded point as well.
        if (ownerMarker != null)
            ownerMarker.setPosition(convertToLatLng(address.getLatLonPoint()));
    }

    //LatLonPoint 转化成LatLng
    private LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    //定点点击回调
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Routes by object identity: any marker that is neither the address nor the owner marker
        // goes to orderListener.
        if (marker == addressMarker)
            addressListener.onClick(marker);
        else if (marker == ownerMarker)
            ownerListener.onClick(marker);
        else
            orderListener.onClick(marker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // equals against a null field gives false, so before any address or owner marker exists,
        // every click counts as an order click.
        if (!marker.equals(addressMarker) && !marker.equals(ownerMarker)) {
            if (orderListener != null)
                orderListener.onClick(marker);
        }

        // Returning true tells AMap the click is consumed, which suppresses its default marker
        // handling.
        return true;
    }


    //各种接口
    public interface XNRAddressInfoWindowListener {
        void onClick(Marker marker);
    }

    public interface XNROrderInfoWindowListener {
        void onClick(Marker marker);
    }

    public interface XNROWNERInfoWindowListener {
        void onClick(Marker marker);
    }

    public interface XNRAdressChangeListener {
        void onAdressChanged(String str);
    }

    /**
     * Stays null until setAdressListener is called.
     */
    private XNRAdressChangeListener xnrAdressChangeListener;

    public void setAdressListener(XNRAdressChangeListener adressListener) {
        // Registering the camera listener here means address updates flow even if addAdressMarker
        // was never called.
        aMap.setOnCameraChangeListener(this);
        this.xnrAdressChangeListener = adressListener;
    }


}
