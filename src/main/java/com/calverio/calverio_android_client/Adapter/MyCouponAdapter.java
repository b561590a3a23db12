/*
 * Lists the user's coupons, one row per CouponBean, showing amount, name, type, city, days left
 * and expiry date. At most one coupon is marked as selected: setSelectItem stores a coupon id, and
 * getView shows the tick only on rows whose bean id matches it. Tapping a coupon's background
 * reports the position and coupon id to the listener; the adapter itself does not change the
 * selection, so the caller calls setSelectItem and then refreshes the list.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.Model.CouponBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

    private List<CouponBean> listData;
    private Context context;
    /**
     * Holds a coupon id, not a list position. -1 shows no tick unless some coupon has id -1.
     */
    private int selectItem = -1;
    private CouponItemSelectLitsener litsener;

    private BitmapUtils bitmapUtils;

    public MyCouponAdapter(Context context, List<CouponBean> listData) {

        this.listData = listData;
        this.context = context;

        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_my_coupon, null);

            viewHolder.money = (TextView) convertView.findViewById(R.id.my_coupon_money);
            viewHolder.name = (TextView) convertView.findViewById(R.id.my_coupon_name);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.my_coupon_remark);
            viewHolder.timeout = (TextView) convertView.findViewById(R.id.my_coupon_timeout);
            viewHolder.bg = (ImageView) convertView.findViewById(R.id.item_my_coupon_bg);
            viewHolder.select = convertView.findViewById(R.id.item_my_coupon_select);
            viewHolder.city = (TextView) convertView.findViewById(R.id.my_coupon_city);
            viewHolder.subTime = (TextView) convertView.findViewById(R.id.my_coupon_subtime);
            viewHolder.select_iv = (ImageView) convertView.findViewById(R.id.item_my_coupon_select_iv);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CouponBean couponBean = listData.get(position);

        // Visibility is set both ways on every bind, since recycled rows may carry a tick from
        // another coupon.
        if (couponBean.id == selectItem) {
            viewHolder.select_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.select_iv.setVisibility(View.GONE);
        }
        if (couponBean.url != null) {
            bitmapUtils.display(viewHolder.bg, XNRNetworkManager.SERVER_IP + couponBean.url);
        }
        viewHolder.money.setText(couponBean.money);
        viewHolder.name.setText(couponBean.name);
        viewHolder.remark.setText(couponBean.type);
        viewHolder.city.setText(couponBean.city);
        // (vaildtime - now) / 86400, with long division truncating toward zero: 200000 seconds
        // left gives 2, and an expiry 100000 seconds ago gives -1.
        final long days = (couponBean.vaildtime - Utils.getCurrentStamp()) / 86400;
        viewHolder.subTime.setText("还有"+days+"天到期");
        // Compared in seconds. The test is strict, so at exactly vaildtime the coupon already
        // shows as expired.
        viewHolder.timeout.setText((System.currentTimeMillis() / 1000 < couponBean.vaildtime) ? "有效期至：" + Utils.stamp2String(couponBean.vaildtime) : "已过期");


        // Reports the position and coupon id; selection state is left to the caller.
        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (litsener != null) {
                    litsener.onCouponItemSelected(view, position, couponBean.id);
                }
            }
        });

        return convertView;
    }

    /**
     * The coupon id is matched against CouponBean.id in getView. Callers must refresh the list
     * afterwards for the change to show.
     */
    public void setSelectItem(int couponId) {
        this.selectItem = couponId;
    }

    //int id 优惠券id
    public interface CouponItemSelectLitsener {
        /**
         * index is the row position in the list.
         */
        public void onCouponItemSelected(View view, int index, int id);
    }

    public void setCouponItemSelect(CouponItemSelectLitsener litsener) {
        this.litsener = litsener;
    }

    /**
     * Child views found once per inflated row and kept as its tag; select is looked up but not
     * bound in getView.
     */
    private class ViewHolder {

        public TextView money;
        public TextView name;
        public TextView remark;
        public TextView timeout;
        public ImageView bg;
        public View select;
        public TextView city;
        public TextView subTime;
        public ImageView select_iv;
    }
}
