/*
 * Binds a list of parent orders to rows of item_order_list and reuses recycled rows through a
 * ViewHolder kept in each row's tag. getView fills in the order number, status text, creation
 * time, business badge and price summary. It then picks the action button's label from the numeric
 * status. Row, action-button and delete taps go back to the host through three listener
 * interfaces, each set on its own. Each callback gets the row position, so the host looks the
 * order up in the same list it passed in.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.ParentOrderBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

public class ParentOrderAdapter extends BaseAdapter {

    /**
     * Kept by reference as passed in, so the host changes this list and then calls
     * notifyDataSetChanged for rows to show the change.
     */
    private List<ParentOrderBean> listData;
    private Context context;

    public ParentOrderAdapter(Context context, List<ParentOrderBean> list) {
        super();
        this.context = context;
        listData = list;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children looked up once; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_order_list, null);
            viewHolder.no = (TextView) convertView.findViewById(R.id.item_order_no);
            viewHolder.status = (TextView) convertView.findViewById(R.id.item_order_status);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_order_time);
            viewHolder.busness = (ImageView) convertView.findViewById(R.id.item_order_busness);
            viewHolder.price = (TextView) convertView.findViewById(R.id.item_order_price);
            viewHolder.action_btn = (Button) convertView.findViewById(R.id.item_order_btn);
            viewHolder.bg = convertView.findViewById(R.id.item_order_bg);
            viewHolder.delete = (Button) convertView.findViewById(R.id.item_order_delete_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ParentOrderBean order = listData.get(position);
        viewHolder.no.setText("订单编号：" + order.order_no);
        // Status is 1-based and the array is 0-based, so status 1 reads ORDERSTATUS[0]; a status
        // of 0, or one past the array length, throws.
        viewHolder.status.setText(Constant.ORDERSTATUS[order.status-1]);
        viewHolder.time.setText("下单时间：" + Utils.stamp2StringInfoNOS(order.createtime));
        // Recycled rows may still show another order's badge, so both branches set the visibility.
        if(order.isbusiness==1){
            viewHolder.busness.setVisibility(View.VISIBLE);
        }else{
            viewHolder.busness.setVisibility(View.GONE);
        }
        // For example, childcount 3 and paymoney 120 give a summary of 3 bookings and 120 paid.
        viewHolder.price.setText("共计" + order.childcount + "项预约，实付款：￥" + order.paymoney);


        // Hidden first so a recycled row does not keep the delete button of an unpaid order; only
        // status 1 shows it again.
        viewHolder.delete.setVisibility(View.GONE);

        // Status 1 offers paying plus delete, 2 viewing details, 3 sharing and 4 deleting.
        // onButtonClick receives only the view and position, so the host must work out the action
        // from the order's status itself.
        if(order.status==1){
            viewHolder.action_btn.setVisibility(View.VISIBLE);
            viewHolder.action_btn.setText(R.string.pay);
            viewHolder.delete.setVisibility(View.VISIBLE);
        }else if(order.status==2){
            viewHolder.action_btn.setVisibility(View.VISIBLE);
            viewHolder.action_btn.setText(R.string.look_info);
        }else if(order.status==3){
            viewHolder.action_btn.setVisibility(View.VISIBLE);
            viewHolder.action_btn.setText(R.string.share);
        }else if(order.status==4){
            viewHolder.action_btn.setVisibility(View.VISIBLE);
            viewHolder.action_btn.setText(R.string.delete_order);
        }else if(order.status==5){
            viewHolder.action_btn.setText(R.string.delete_order);
        }

        // Listeners are set again on every bind so the captured position matches the item now
        // shown in this recycled row.
        viewHolder.action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(v, position);
                }
            }
        });

        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bglistener != null)
                    bglistener.onBGClick(v, position);
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(v,position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public TextView no;
        public TextView status;
        public TextView time;
        public ImageView busness;
        public TextView price;
        public Button action_btn;
        public View bg;
        public Button delete;
    }

    /**
     * Receives taps on the row background; while null, those taps are ignored.
     */
    private ParentOrderItemListener bglistener;

    public interface ParentOrderItemListener {

        void onBGClick(View view, int position);
    }

    public void setParentOrderItemListener(
            ParentOrderItemListener listener) {
        this.bglistener = listener;
    }

    /**
     * Receives action-button taps; while null, they are ignored.
     */
    private ParentOrderButtonListener listener;

    public interface ParentOrderButtonListener {

        void onButtonClick(View view, int position);
    }

    public void setParentOrderButtonListener(
            ParentOrderButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps on the delete button, which only status 1 orders show.
     */
    private ParentOrderDeleteButtonListener deleteListener;

    public interface ParentOrderDeleteButtonListener {

        void onDeleteClick(View view, int position);
    }

    public void setParentOrderDeleteButtonListener(
            ParentOrderDeleteButtonListener listener) {
        this.deleteListener = listener;
    }
}
