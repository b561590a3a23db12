/*
 * Shows a full-screen popup listing cart entries, where each row has buttons that lower or raise
 * that entry's count. setData installs the list and a fresh adapter and must come before show,
 * which sizes the list from the entry count and the screen height. Each count change is written
 * back to the shared list, passed to PLPLocalStorage by row position, and reported through
 * CountChangeListener so the caller can refresh. A count reaching zero removes the row.
 */
package com.calverio.calverio_android_client.Popview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.CartInfo;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

public class PopCart extends PopupWindow {
    private ListView cart_list;
    private Context context;
    private LayoutInflater inflate;
    /**
     * Shared with the caller: rows are removed from, and counts written into, the very list passed
     * to setData.
     */
    private List<CartInfo> cartList;
    View popupWindow_view;
    CartAdapter adt;
    CountChangeListener listener;

    public PopCart(Context context){
        this.context = context;
        inflate = LayoutInflater.from(context);
        popupWindow_view = inflate.inflate(R.layout.sh_cart_dialog, null);
        initView(popupWindow_view);
        setContentView(popupWindow_view);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setFocusable(true);
        // Returning false leaves each touch unconsumed, so the popup's normal touch handling still
        // runs.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        ColorDrawable dw = new ColorDrawable(0xb0000000);  //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        this.setTouchable(true); // 设置popupwindow可点击  


    }

    private void initView(final View parent) {
        cart_list = (ListView) parent.findViewById(R.id.cart_list);
    }

    public void setData(List<CartInfo> listData){
        cartList = listData;
        // A new adapter is made on each call, and deleteItem refreshes whichever adapter was made
        // last.
        adt = new CartAdapter();
        cart_list.setAdapter(adt);

    }
    
    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartList.size();
        }

        @Override
        public Object getItem(int position) {
            return cartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView. The holder caches the five views so a reused
            // row skips findViewById, and every bind sets fresh listeners because a recycled row
            // may now show another position.
            ViewHolder viewHolder = null;
            if(null == convertView){
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,R.layout.item_cart_dialog,null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_cart_dialog_name);
                viewHolder.sub = (TextView) convertView.findViewById(R.id.sub);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.add = (TextView) convertView.findViewById(R.id.add);
                viewHolder.money = (TextView) convertView.findViewById(R.id.item_cart_dialog_money);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(cartList.get(position).name);
            // The count is kept in a one-element array so the click listeners can change it; it is
            // written back to cartList, which each bind reads afresh.
            final int[] count = {cartList.get(position).count};
            viewHolder.content.setText(String.valueOf(count[0]));
            final ViewHolder holder = viewHolder;
            viewHolder.sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going from 1 to 0 removes the entry instead of storing a zero count; the
                    // storage call and the listener run in both cases.
                    count[0]--;
                    if(count[0] == 0){
                        deleteItem(position);
                    }else {
                        cartList.get(position).count = count[0];
                        holder.content.setText(String.valueOf(count[0]));
                    }
                    PLPLocalStorage.getSington().deleteCart(context, position);
                    if(listener != null)
                        listener.onCountChanged();
                }
            });
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count only grows here; it is written back to the list and shown in the
                    // row.
                    count[0]++;
                    if(count[0] == 0){
                        deleteItem(count[0]);
                    }else {
                        cartList.get(position).count = count[0];
                        holder.content.setText(String.valueOf(count[0]));
                    }
                    // The storage call receives the row position, not the entry itself.
                    PLPLocalStorage.getSington().addCart(context, position);
                    if(listener != null)
                        listener.onCountChanged();
                }
            });
            viewHolder.money.setText(String.valueOf(cartList.get(position).money));

            return convertView;
        }
        private class ViewHolder{
            public TextView name;
            public TextView sub;
            public TextView content;
            public TextView add;
            public TextView money;
        }
    }
    public void setCountChangeListener(CountChangeListener listener){
        this.listener = listener;
    }
    public interface CountChangeListener {
        void onCountChanged();
    }
    public void show(View parent) {
        // Height in dp: 48 per row plus a fixed 56 and 48, converted to pixels next; e.g. 3 rows
        // give 3 * 48 + 56 + 48 = 248 dp.
        int count = cartList.size();
        int height = count * 48 + 56 + 48;
        height = Utils.dip2px(context, height);
        int screenHeight = Utils.getScreenHeight(context);
        int listHeight;
        // The list is capped at half the screen. Either way the fixed 48 and 56 dp are taken off,
        // so when there is room the list gets just its rows: 3 rows give 144 dp.
        if (screenHeight / 2 < height) {
            listHeight = screenHeight / 2 - Utils.dip2px(context, 48) - Utils.dip2px(context, 56);
        } else {
            listHeight = height - Utils.dip2px(context, 48) - Utils.dip2px(context, 56);
        }
        ViewGroup.LayoutParams layoutParams = cart_list.getLayoutParams();
        layoutParams.height = listHeight;
        cart_list.setLayoutParams(layoutParams);
        // The negative y offset shifts the popup up by the list height plus 48 dp from the anchor,
        // so it opens above the anchor rather than below it.
        this.showAsDropDown(parent, 0, -(listHeight + Utils.dip2px(context, 48)));
    }
    private void deleteItem(int position) {
        // Removal shifts later positions down; notifyDataSetChanged rebinds the rows so their
        // listeners capture the new positions.
        cartList.remove(position);
        adt.notifyDataSetChanged();
    }
}
