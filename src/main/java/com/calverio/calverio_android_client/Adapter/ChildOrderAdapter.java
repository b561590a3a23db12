/*
 * Shows one parent order as a header row followed by one row per child order, using two layouts in
 * a single list. Adapter position 0 is always the ParentOrderBean and any position p above 0 is
 * listData.get(p - 1), so with three child orders getCount returns 4 and position 2 shows
 * listData[1]. getView tells recycled header and child rows apart by the root view's id before
 * reusing the cached ViewHolder. Both callbacks receive the adapter position, so the host
 * subtracts 1 to reach a child order.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.Model.ParentOrderBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

/**
 * 子订单列表Adapter
 */
public class ChildOrderAdapter extends BaseAdapter {

    private Context context;
    private List<ChildOrderBean> listData;
    /**
     * Fills the header row and also decides, through its status, whether row taps are passed on.
     */
    private ParentOrderBean parentOrderBean;
    private ConfirmServiceClickListener listener;
    private BitmapUtils bitmapUtils;
    private BGItemClickListener bgItemClickListener;

    public ChildOrderAdapter(Context context, List<ChildOrderBean> listData, ParentOrderBean parentOrderBean) {
        this.listData = listData;
        this.context = context;
        this.parentOrderBean = parentOrderBean;
        // One BitmapUtils instance loads the icons for every child row.
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // One extra slot for the header row; an empty child list still gives a count of 1.
        return listData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return (position == 0) ? parentOrderBean : listData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            ViewHolder viewHolder;
            // No view type count is declared, so a recycled view may come from the child layout;
            // comparing its root id with the header layout's root id forces a fresh inflate in
            // that case.
            if (convertView == null || convertView.getId() != R.id.item_order_info_header_bg) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_order_info_header, null);
                viewHolder.no = (TextView) convertView.findViewById(R.id.order_info_no);
                viewHolder.status = (TextView) convertView.findViewById(R.id.order_info_status);
                viewHolder.name = (TextView) convertView.findViewById(R.id.order_info_name);
                viewHolder.tel = (TextView) convertView.findViewById(R.id.order_info_phone);
                viewHolder.address = (TextView) convertView.findViewById(R.id.order_info_address);
                viewHolder.time = (TextView) convertView.findViewById(R.id.order_info_time);
                viewHolder.remark = (TextView) convertView.findViewById(R.id.order_info_remark);
                viewHolder.create_time = (TextView) convertView.findViewById(R.id.order_info_create_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.no.setText("订单编号：" + parentOrderBean.order_no);
            // status is 1-based: status 1 reads ORDERSTATUS[0], so status must lie between 1 and
            // the array length.
            viewHolder.status.setText(Constant.ORDERSTATUS[parentOrderBean.status - 1]);
            viewHolder.name.setText("客户姓名：" + parentOrderBean.name + Constant.SEX[parentOrderBean.sex]);
            viewHolder.tel.setText("手机：" + parentOrderBean.tel);
            viewHolder.address.setText("地址：" + parentOrderBean.address);
            // The appointment date stamp is formatted and joined with ytime, which is shown as
            // stored.
            viewHolder.time.setText("预约时间：" + Utils.stamp2String(parentOrderBean.ydate) + " " + parentOrderBean.ytime);
            viewHolder.remark.setText("客户备注：" + parentOrderBean.remark);
            viewHolder.create_time.setText("下单时间：" + Utils.stamp2StringInfoNOS(parentOrderBean.createtime));

        } else {
            ViewHolder viewHolder;
            // The same check in reverse keeps a recycled header row from being reused as a child
            // row.
            if (convertView == null || convertView.getId() != R.id.item_order_info_bg) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_order_info, null);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_order_info_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_order_info_name);
                viewHolder.count = (TextView) convertView.findViewById(R.id.item_order_info_count);
                viewHolder.price = (TextView) convertView.findViewById(R.id.item_order_info_price);
                viewHolder.status = (TextView) convertView.findViewById(R.id.item_order_info_status);
                viewHolder.ok_btn = (Button) convertView.findViewById(R.id.item_order_info_ok_server);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ChildOrderBean childOrderBean = listData.get(position - 1);

            // The icon path is appended to SERVER_IP to form the image address.
            bitmapUtils.display(viewHolder.icon, XNRNetworkManager.SERVER_IP + childOrderBean.url);
            viewHolder.name.setText(childOrderBean.name);
            viewHolder.count.setText("X " + childOrderBean.count);
            // CHILDORDERSTATUS is also 1-based, as in the header.
            viewHolder.status.setText(Constant.CHILDORDERSTATUS[childOrderBean.status - 1]);
            viewHolder.price.setText("￥ " + childOrderBean.paymoney);

            // Child status 2 replaces the status text with the confirm-service button; other
            // statuses show the text and hide the button.
            if (childOrderBean.status == 2) {
                viewHolder.ok_btn.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.ok_btn.setVisibility(View.GONE);
                viewHolder.status.setVisibility(View.VISIBLE);
            }

            // Both listeners are reattached on each bind so a recycled row reports its current
            // position.
            viewHolder.ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmClick(v, position);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps reach the host only while the parent order's status is not 1.
                    if (bgItemClickListener != null && parentOrderBean.status != 1) {
                        bgItemClickListener.onBGItemClick(v, position);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Holds views for both layouts: header rows fill no, tel, address, time, remark and
     * create_time, child rows fill icon, count, ok_btn and price, and both use name and status.
     */
    private class ViewHolder {
        public TextView no;
        public TextView status;
        public TextView name;
        public TextView tel;
        public TextView address;
        public TextView time;
        public TextView remark;
        public TextView create_time;

        public ImageView icon;
        public TextView count;
        public Button ok_btn;
        public TextView price;
    }

    public void setConfirmServiceClickListener(ConfirmServiceClickListener listener) {
        this.listener = listener;
    }

    public void setBGItemClickListener(BGItemClickListener listener) {
        this.bgItemClickListener = listener;
    }

    public interface ConfirmServiceClickListener {
        void onConfirmClick(View v, int position);
    }

    public interface BGItemClickListener {
        void onBGItemClick(View v, int position);
    }
}
