/*
 * Shows one service category: a left list of its middle categories and a right list that flattens
 * every middle category into a header row followed by its service items. Tapping a left row
 * scrolls the right list to that header through sectionPos, and the right EListView also gets
 * listData and the left list. Add and remove buttons on service items write straight to the cart
 * in PLPLocalStorage, and each change re-reads the stored cart to redraw the count and total at
 * the bottom. Ordering needs a stored tel; without one the user goes through ActivityLogin and
 * lands in confirmOrder on success.
 */
package com.calverio.calverio_android_client.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Adapter.MiddleSortInfoAdapter;
import com.calverio.calverio_android_client.Adapter.SortInfoAdapter;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Fragment.OrderFragment;
import com.calverio.calverio_android_client.Model.CartInfo;
import com.calverio.calverio_android_client.Model.ChildInfoBean;
import com.calverio.calverio_android_client.Model.MiddleInfoBean;
import com.calverio.calverio_android_client.Model.SortInfoBean;
import com.calverio.calverio_android_client.MyListView.EListView;
import com.calverio.calverio_android_client.Popview.PopCart;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类详情：左边中类，右边服务项（每个中类一个标题行），加减改购物车
 */
public class ActivitySortInfo extends BaseActivity implements View.OnClickListener,
        SortInfoAdapter.CartCountListener, PopCart.CountChangeListener {

    private View sort_info_top;
    private TextView top_title;
    private Button back_btn;
    private ListView sort_info_left_lv;
    private EListView sort_info_right_lv;
    private View sort_info_bottom;
    private TextView sort_info_cart_count;
    private TextView sort_info_total;
    private Button sort_info_order_btn;

    /**
     * The chosen top-level category, taken from the "data" list at position "index".
     */
    private SortInfoBean sortInfoBean;
    private MiddleSortInfoAdapter middleSortInfoAdapter;
    private SortInfoAdapter sortInfoAdapter;
    //右边的数据，中类标题行 + 服务项
    private List<ChildInfoBean> listData = new ArrayList<>();
    //中类在右边列表的位置
    private List<Integer> sectionPos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_sort_info);
        // initData must run first, since initView reads sortInfoBean and listData.
        initData();
        initView();
    }

    private void initData() {
        // "data" must hold a list of SortInfoBean; a missing "index" picks the first entry.
        List<SortInfoBean> list = (List<SortInfoBean>) getIntent().getSerializableExtra("data");
        sortInfoBean = list.get(getIntent().getIntExtra("index", 0));
        // Example: middle categories A with 2 items and B with 3 give listData [A header, a1, a2,
        // B header, b1, b2, b3] and sectionPos [0, 3].
        for (int i = 0; i < sortInfoBean.child.size(); i++) {
            MiddleInfoBean middleInfoBean = sortInfoBean.child.get(i);
            ChildInfoBean section = new ChildInfoBean();
            section.section = true;
            section.name = middleInfoBean.name;
            // A header's tid is its middle-category index; onCartCountChanged reads tid on service
            // items the same way to find their middle category.
            section.tid = i;
            // Recorded before the header is added, so it is the header's own position.
            sectionPos.add(listData.size());
            listData.add(section);
            listData.addAll(middleInfoBean.child);
        }
    }

    private void initView() {
        sort_info_top = findViewById(R.id.sort_info_top);
        top_title = (TextView) sort_info_top.findViewById(R.id.top_title);
        top_title.setText(sortInfoBean.name);
        back_btn = (Button) sort_info_top.findViewById(R.id.top_left_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        sort_info_left_lv = (ListView) findViewById(R.id.sort_info_left_lv);
        middleSortInfoAdapter = new MiddleSortInfoAdapter(this, sortInfoBean.child);
        sort_info_left_lv.setAdapter(middleSortInfoAdapter);
        // This listener uses sort_info_right_lv, which is assigned further down; it only runs on a
        // tap, after initView has finished.
        sort_info_left_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                middleSortInfoAdapter.setSelectitem(position);
                middleSortInfoAdapter.notifyDataSetInvalidated();
                // Left position equals middle-category index because the left adapter is built on
                // sortInfoBean.child in order, so tapping B in the example jumps to position 3.
                sort_info_right_lv.setSelection(sectionPos.get(position));
            }
        });

        sort_info_right_lv = (EListView) findViewById(R.id.sort_info_right_lv);
        sortInfoAdapter = new SortInfoAdapter(this, listData);
        sortInfoAdapter.setCartCountListener(this);
        sort_info_right_lv.setAdapter(sortInfoAdapter);
        // The EListView gets the same flattened list the adapter shows.
        sort_info_right_lv.setData(listData);
        sort_info_right_lv.setNotificationListView(sort_info_left_lv);

        sort_info_bottom = findViewById(R.id.sort_info_bottom);
        sort_info_cart_count = (TextView) findViewById(R.id.sort_info_cart_count);
        sort_info_cart_count.setOnClickListener(this);
        sort_info_total = (TextView) findViewById(R.id.sort_info_total);
        sort_info_order_btn = (Button) findViewById(R.id.sort_info_order_btn);
        sort_info_order_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 下单后购物车已清空
        refreshCart();
    }

    /**
     * 底部的数量和总价
     */
    private void refreshCart() {
        // Count sums the quantities of every entry, but total only adds money times count where
        // paytype is 1. For example, (30, count 2, paytype 1) and (50, count 1, paytype 2) give
        // count 3 and total 60.0.
        List<CartInfo> cart = getCart(this);
        int count = 0;
        float total = 0;
        for (CartInfo info : cart) {
            count += info.count;
            if (info.paytype == 1) {
                total += info.money * info.count;
            }
        }
        sort_info_cart_count.setText(String.valueOf(count));
        // Plain float text, for example "￥60.0", not fixed to two decimals.
        sort_info_total.setText("￥" + total);
        sortInfoAdapter.notifyDataSetChanged();
    }

    /**
     * 存储的购物车
     */
    public static List<CartInfo> getCart(Context context) {
        // Static so other screens can read the cart; each call parses the stored JSON into a new
        // list. An empty string gives an empty list, and missing keys fall back to 0 or empty
        // text. A parse error prints a trace and returns the entries read before it.
        List<CartInfo> list = new ArrayList<>();
        String cart = PLPLocalStorage.getSington().getCart(context);
        if (cart.equals("")) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(cart);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CartInfo cartInfo = new CartInfo();
                // These keys must match those written in onCartCountChanged.
                cartInfo.childtypeid = object.optInt("childtypeid");
                cartInfo.name = object.optString("name");
                cartInfo.money = (float) object.optDouble("money", 0);
                cartInfo.paytype = object.optInt("paytype");
                cartInfo.count = object.optInt("count");
                cartInfo.typeid = object.optInt("typeid");
                cartInfo.midtypeid = object.optInt("midtypeid");
                cartInfo.worker_no = object.optString("worker_no");
                list.add(cartInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onCartCountChanged(View view, int position) {
        // position counts header rows too, as listData holds them.
        ChildInfoBean info = listData.get(position);
        if (view.getId() == R.id.add) {
            // Each add press builds an entry with count 1 and hands it to saveCartInfo.
            JSONObject cartInfo = new JSONObject();
            try {
                cartInfo.put("childtypeid", info.id);
                cartInfo.put("name", info.name);
                // 有活动价时按活动价
                cartInfo.put("money", info.active_money.equals("") ? info.money : info.active_money);
                cartInfo.put("paytype", info.paytype);
                cartInfo.put("count", 1);
                cartInfo.put("typeid", sortInfoBean.iid);
                // The item's tid must be a valid index into sortInfoBean.child.
                cartInfo.put("midtypeid", sortInfoBean.child.get(info.tid).id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PLPLocalStorage.getSington().saveCartInfo(this, cartInfo);
        } else {
            // Any other button removes: the stored position of the entry with this id is looked
            // up, and -1 means it is not in the cart, so nothing is deleted.
            int pos = PLPLocalStorage.getSington().getPos(this, info.id);
            if (pos != -1) {
                PLPLocalStorage.getSington().deleteCart(this, pos);
            }
        }
        refreshCart();
    }

    @Override
    public void onCountChanged() {
        // Called back by PopCart; redraws from the stored cart.
        refreshCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.sort_info_cart_count:
                List<CartInfo> cart = getCart(this);
                // The popup opens only when the cart has entries, anchored to the bottom bar.
                if (cart.size() > 0) {
                    PopCart popCart = new PopCart(this);
                    popCart.setData(cart);
                    popCart.setCountChangeListener(this);
                    popCart.show(sort_info_bottom);
                }
                break;
            case R.id.sort_info_order_btn:
                if (getCart(this).size() == 0) {
                    ToastUtil.show(this, "请选择服务项目");
                } else if (PLPLocalStorage.getSington().getTel(this).equals("")) {
                    // An empty stored tel is taken as not logged in.
                    Intent login = new Intent();
                    login.putExtra("flag", "order");
                    login.setClass(this, ActivityLogin.class);
                    // flag "order" makes ActivityLogin answer OrderFragment.ORDERFRAGMENT + 1,
                    // which onActivityResult matches.
                    startActivityForResult(login, OrderFragment.ORDERFRAGMENT);
                } else {
                    confirmOrder();
                }
                break;
        }
    }

    private void confirmOrder() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityConfirmOrder.class);
        // Started without a result; onResume redraws the bottom bar on return.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the user on this screen.
        if (requestCode == OrderFragment.ORDERFRAGMENT && resultCode == OrderFragment.ORDERFRAGMENT + 1) {
            confirmOrder();
        }
    }
}
