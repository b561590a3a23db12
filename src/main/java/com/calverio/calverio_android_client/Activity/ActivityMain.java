/*
 * Hosts a four-tab screen (home, mall, orders, personal page) whose fragments all sit in the
 * main_content container; a tab is switched by showing the fragment with a matching tag and hiding
 * the rest. onCreate must run initView, which commits the default home fragment and wires the top
 * bar, before initFragment, because initFragment writes to those top bar widgets; login then asks
 * for the person info if a phone number is stored. Bottom-tab and top-bar clicks all go through
 * onClick, which creates each fragment lazily, records it in listFragments and retitles the top
 * bar before tabSwitch updates icons and visibility. Fragment callbacks report city changes, jumps
 * to the order list and avatar crops, and the cropped image goes to the personal page fragment.
 */
package com.calverio.calverio_android_client.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.MainFragment;
import com.calverio.calverio_android_client.Fragment.MallFragment;
import com.calverio.calverio_android_client.Fragment.MyPageFragment;
import com.calverio.calverio_android_client.Fragment.OrderFragment;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.SHTimer.SHTimer;
import com.calverio.calverio_android_client.Utils.ToastUtil;
import com.calverio.calverio_android_client.photoalbum.BasePhotoCropActivity;
import com.calverio.calverio_android_client.photoalbum.CropHelper;
import com.calverio.calverio_android_client.photoalbum.CropParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMain extends BasePhotoCropActivity implements View.OnClickListener,MyPageFragment.MypageFragmentClickListener, MyPageFragment.ComeToOrderListener,MyPageFragment.IconClickListener,MainFragment.CityChangeListenr,XNRNetworkListener{
    private View mainBottomView;
    private View mallBottomView;
    private View orderBottomView;
    private View myBottomView;
    private ImageView mainBottomImage;
    private ImageView mallBottomImage;
    private ImageView orderBottomImage;
    private ImageView myBottomImage;


    private MainFragment mainFragment;
    private MallFragment mallFragment;
    private OrderFragment orderFragment;
    private MyPageFragment myPageFragment;
    /**
     * Singleton fetched in onCreate and released for this activity in onDestroy; login uses it to
     * send the person-info request.
     */
    private XNRNetworkManager xnrNetworkManager;


    /**
     * Filled in the order home, mall, order, personal page, so index j here matches index j in img
     * and img_sel.
     */
    private List<ImageView> tabImages;
    /**
     * Every fragment added to main_content, in creation order. tabSwitch only shows or hides
     * fragments found in this list, so a fragment must be appended here when it is added.
     */
    private List<Fragment> listFragments;
    private View main_top;
    /**
     * Unselected icons, parallel by index to tabImages and to img_sel below.
     */
    private int[] img = new int[] { R.drawable.icon_main,R.drawable.icon_mall, R.drawable.icon_order, R.drawable.icon_userinfo};
    private int[] img_sel = new int[] {R.drawable.icon_main_select ,R.drawable.icon_mall_select, R.drawable.icon_order_select, R.drawable.icon_userinfo_select};

    public int index;
    /**
     * True while the home fragment is in map mode; the right button then reads "首页" (home) and
     * otherwise "地图" (map).
     */
    private boolean isMap=false;
    /**
     * True only while the mall tab is selected; it decides whether the city button opens the help
     * web page or city selection.
     */
    private boolean isMall = false;
    /**
     * Set by the first back press and cleared by the timer callback; a second back press while it
     * is true exits the app.
     */
    boolean isExit = false;
    TextView main_title,main_right_btn;
    Button top_city_btn;
    /**
     * Last code passed to onCityChanged; it stays null until then, so the home tab shows "选择城市"
     * (select city).
     */
    private String cityCode;
    /**
     * Replaced on each onIconClick and handed to the crop base class through getCropParams; it is
     * null before the first icon click.
     */
    private CropParams cropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        xnrNetworkManager = XNRNetworkManager.getInstance();
        initView();
        initFragment();
        login();
    }

    /**
     * Only a non-empty stored phone number triggers the request; the empty string means no user is
     * logged in and nothing is sent. The response comes back to onFinish, which does nothing with
     * it.
     */
    private void login(){
        Map<String,String> parames = new HashMap<String,String>();
        String tel = PLPLocalStorage.getSington().getTel(this);
        if (!tel.equals("")){
            parames.put("tel",tel);
            xnrNetworkManager.getPersonInfo(this,parames,this);
        }
    }

    private void initFragment(){
        // A "payresult" source opens straight on the order tab; any other value, or no extra,
        // opens the home tab.
        String source = this.getIntent().getStringExtra("source");
        if (source != null && source.equals("payresult") ){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            main_title.setText("我的订单");
            main_right_btn.setVisibility(View.GONE);
            top_city_btn.setVisibility(View.GONE);
            if (orderFragment == null){
                orderFragment = new OrderFragment();
                transaction.add(R.id.main_content,orderFragment,"order");
                // The list is appended before tabSwitch so that its tag loop finds and shows the
                // new order fragment, and hides the home fragment made by setDefaultFragment.
                listFragments.add(orderFragment);
            }
            tabSwitch(R.id.img_bottom_order,"order",false,false);
            transaction.commit();
        }else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            main_title.setText("修哪儿");
            main_right_btn.setVisibility(View.VISIBLE);
            top_city_btn.setVisibility(View.VISIBLE);
            if (isMap){
                main_right_btn.setText("首页");
            }else {
                main_right_btn.setText("地图");
            }
            // setDefaultFragment already set mainFragment during initView, so on this path the
            // check finds it non-null and nothing is added twice.
            if(mainFragment==null)
            {
                mainFragment=new MainFragment();
                transaction.add(R.id.main_content, mainFragment,"main");
                listFragments.add(mainFragment);
            }
            mainFragment.isFirst = true;
            tabSwitch(R.id.img_bottom_main,"main",false,false);
            transaction.commit();
        }

    }
    private void initView() {
        tabImages = new ArrayList<ImageView>();
        listFragments = new ArrayList<Fragment>();
        mainBottomView = findViewById(R.id.main_bottom_bg);
        mallBottomView = findViewById(R.id.mall_bottom_bg);
        orderBottomView = findViewById(R.id.bottom_order_bg);
        myBottomView = findViewById(R.id.bottom_mypage_bg);
        mainBottomImage = (ImageView) findViewById(R.id.img_bottom_main);
        mallBottomImage = (ImageView) findViewById(R.id.img_bottom_mall);
        orderBottomImage = (ImageView) findViewById(R.id.img_bottom_order);
        myBottomImage = (ImageView) findViewById(R.id.img_bottom_mypage);


        mainBottomView.setOnClickListener(this);
        mallBottomView.setOnClickListener(this);
        orderBottomView.setOnClickListener(this);
        myBottomView.setOnClickListener(this);

        tabImages.add(mainBottomImage);
        tabImages.add(mallBottomImage);
        tabImages.add(orderBottomImage);
        tabImages.add(myBottomImage);
        // Needs mainBottomImage, which is found just above; the top bar is wired after this,
        // because setDefaultFragment does not touch it.
        setDefaultFragment();
        main_top = findViewById(R.id.main_top);
        initMainView();


    }

    private void initMainView(){
        main_title = (TextView) main_top.findViewById(R.id.top_title);
        main_right_btn = (Button) main_top.findViewById(R.id.top_right_btn);
        main_right_btn.setText("地图");
        main_right_btn.setVisibility(View.VISIBLE);
        main_right_btn.setOnClickListener(this);
        top_city_btn = (Button) main_top.findViewById(R.id.top_city_btn);
        top_city_btn.setVisibility(View.VISIBLE);
        top_city_btn.setOnClickListener(this);
    }

    /**
     * 设置默认的Fragment
     */
    private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mainFragment = new MainFragment();
        listFragments.add(mainFragment);
        mainBottomImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_select));//设置默认选中状态图标
        // Uses replace instead of add, so main_content holds only this fragment at start. The
        // selected home icon is set directly here instead of through tabSwitch.
        transaction.replace(R.id.main_content, mainFragment,"main");
        transaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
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
        // One transaction is opened for every click and committed at the end, even for the top-bar
        // cases that add no fragment.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {

            case R.id.main_bottom_bg:
                isMall = false;
                main_title.setText("修哪儿");
                main_right_btn.setVisibility(View.VISIBLE);
                top_city_btn.setVisibility(View.VISIBLE);
                // Restores the city label that the mall tab replaced with "帮助" (help), using the
                // code kept by onCityChanged.
                top_city_btn.setText(cityCode == null? "选择城市":cityCode);
                if (isMap){
                    main_right_btn.setText("首页");
                }else {
                    main_right_btn.setText("地图");
                }
                if(mainFragment==null)
                {
                    mainFragment=new MainFragment();
                    transaction.add(R.id.main_content, mainFragment,"main");
                    listFragments.add(mainFragment);
                }
                tabSwitch(R.id.img_bottom_main,"main",false,false);
                break;

            case R.id.mall_bottom_bg:  //商城
                isMall = true;
                main_title.setText("商城");
                main_right_btn.setVisibility(View.VISIBLE);
                // On the mall tab the right button becomes "卡管理" (card management) and the city
                // button becomes help; their click handling changes with them.
                main_right_btn.setText("卡管理");
                top_city_btn.setVisibility(View.VISIBLE);
                top_city_btn.setText("帮助");
                if(mallFragment==null)
                {
                    mallFragment=new MallFragment();
                    transaction.add(R.id.main_content, mallFragment,"mall");
                    listFragments.add(mallFragment);
                }
                tabSwitch(R.id.img_bottom_mall,"mall",false,false);
                break;
            case R.id.bottom_order_bg:
                isMall = false;
                main_title.setText("我的订单");
                main_right_btn.setVisibility(View.GONE);
                top_city_btn.setVisibility(View.GONE);
                if(orderFragment==null)
                {
                    orderFragment=new OrderFragment();
                    transaction.add(R.id.main_content, orderFragment,"order");
                    listFragments.add(orderFragment);

                }
                tabSwitch(R.id.img_bottom_order,"order",false,false);
                break;
            case R.id.bottom_mypage_bg:
                isMall = false;
                main_right_btn.setVisibility(View.GONE);
                top_city_btn.setVisibility(View.GONE);
                main_title.setText("个人中心");
                if(myPageFragment==null)
                {
                    myPageFragment=new MyPageFragment();
                    transaction.add(R.id.main_content, myPageFragment,"mypage");
                    listFragments.add(myPageFragment);
                }
                tabSwitch(R.id.img_bottom_mypage,"mypage",false,false);
                break;

            case R.id.top_right_btn:

                // The right button's action is chosen by its current label, not by the selected
                // tab: "卡管理" means the mall card screen, any other label means the home map
                // toggle.
                if (((TextView)v).getText().toString().equals("卡管理")){

                    // An empty stored phone number sends the user to log in instead of to the card
                    // screen.
                    if (PLPLocalStorage.getSington().getTel(this).equals("")){
                        Intent login = new Intent();
                        login.setClass(this,ActivityLogin.class);
                        startActivity(login);
                    }else {
                        Intent myCard = new Intent();
                        myCard.setClass(this,ActivityMyWorryFreeCard.class);
                        startActivity(myCard);
                    }

                }else {
                    // The label names the view the next click will show. Example: isMap false and
                    // label "地图"; a click sets the label to "首页", flips isMap to true and asks the
                    // home fragment to toggle its map.
                    if (isMap){
                        main_right_btn.setText("地图");
                    }else {
                        main_right_btn.setText("首页");
                    }
                    isMap = !isMap;
                    mainFragment.controlMap();
                }

                break;
            case R.id.top_city_btn:
                if (isMall){
                    Intent intent = new Intent();
                    intent.putExtra("source","vip");
                    intent.setClass(this, ActivityWebView.class);
                    startActivity(intent);
                }else {
                    // Outside the mall the button asks the home fragment to pick a city, starting
                    // from the stored city; the new code comes back through onCityChanged.
                    mainFragment.comeToSelectCity(PLPLocalStorage.getSington().getCity(this));
                }

                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Commits its own transaction, separate from the caller's. A fragment the caller adds
     * therefore has to be in listFragments already for this loop to see it. isAll and isFirst
     * matter only for the order fragment.
     */
    private void tabSwitch(int id,String tag,boolean isAll,boolean isFirst) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int j=0;j<tabImages.size();j++){
            // Matches the clicked view id against each tab image. Example: id img_bottom_order
            // matches j = 2, so that image gets img_sel[2] (the selected order icon) and the other
            // three get their img entries.
            if (id == tabImages.get(j).getId()){
                tabImages.get(j).setImageDrawable(getResources().getDrawable(img_sel[j]));
            }else {
                tabImages.get(j).setImageDrawable(getResources().getDrawable(img[j]));
            }
        }
        for (int i = 0; i < listFragments.size();i++){
            Fragment fragment = listFragments.get(i);
            if (tag.equals(fragment.getTag())){
                transaction.show(fragment);
                // Re-initialises the order list only when both flags are true.
                // onMyOrderButtonClick passes that pair only when the order fragment already
                // existed; every other caller passes false for both.
                if (fragment.getTag().equals("order") && isAll && isFirst) {
                    OrderFragment order = (OrderFragment) fragment;
                    order.init();
                }
            }else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onMypageBtnClick(View v) {
        switch (v.getId()){
            // Tapping the top area of the personal page opens login with the up_start animation;
            // other ids are ignored.
            case R.id.mypage_info_top_rl:
                Intent intent = new Intent();
                intent.setClass(this,ActivityLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.up_start, 0);

                break;
            default:

                break;
        }
    }

    @Override
    public void onMyOrderButtonClick(View v) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Unlike the bottom order tab, this path leaves the city button's visibility and isMall as
        // they were.
        main_title.setText("我的订单");
        main_right_btn.setVisibility(View.GONE);

        // A newly created order fragment is not re-initialised, because tabSwitch gets isFirst
        // false; an existing one is re-initialised with isFirst true.
        if(orderFragment==null)
        {
            orderFragment=new OrderFragment();
            transaction.add(R.id.main_content, orderFragment,"order");
            listFragments.add(orderFragment);

            tabSwitch(R.id.img_bottom_order,"order",true,false);

        }else {

            tabSwitch(R.id.img_bottom_order, "order", true, true);
        }
        transaction.commit();

    }

    /**
     * Index 0 picks from the gallery with request code REQUEST_CROP, and index 1 takes a photo with
     * request code REQUEST_CAMERA. A new CropParams is made each time and returned by getCropParams
     * for the crop result.
     */
    @Override
    public void onIconClick(int index) {

        switch(index){
            case 0:

                cropParams = new CropParams();
                startActivityForResult(CropHelper.buildCropFromGalleryIntent(cropParams), CropHelper.REQUEST_CROP);

                break;
            case 1:
                cropParams = new CropParams();
                Intent intent = CropHelper.buildCaptureIntent(cropParams.uri);
                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
        }
    }

    @Override
    public CropParams getCropParams() {
        // Returns the params from the most recent onIconClick, so the crop result is read against
        // the same uri the intent was built with.
        return cropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        super.onPhotoCropped(uri);

        // myPageFragment is assigned only when the personal page tab is opened in onClick.
        myPageFragment.setImage(uri);
    }

    @Override
    public void onCropCancel() {
        super.onCropCancel();
    }

    @Override
    public void onCropFailed(String message) {
        super.onCropFailed(message);
    }

    @Override
    public void onCityChanged(String code) {
        // Stored so the home tab can restore this label after the mall tab has overwritten it.
        cityCode = code;
        top_city_btn.setText(code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores key repeats from holding the back key, so only separate
        // presses count toward the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isExit) {
                ToastUtil.show(this, R.string.exit_tip);
                SHTimer shTimer = new SHTimer();
                // The callback clears isExit, so a second back press only exits if it arrives
                // before the timer fires; otherwise the toast shows again.
                shTimer.start(2000, 2000, 1,new SHTimer.SHTimerCallback(){
                    @Override
                    public void onTimerCallback() {
                        isExit = false;
                    }
                });
                isExit=true;
                return true;
            }
            // Second back press inside the window: the whole app is closed through AppManager
            // before the key event is passed on.
            AppManager.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {

    }

    @Override
    protected void onDestroy() {
        // Releases this activity from the network manager before the activity is torn down, the
        // pair to the getInstance call in onCreate.
        xnrNetworkManager.destroyNetwork(this);
        super.onDestroy();
    }
}
