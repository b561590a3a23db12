/*
 * Shows two kinds of rows in one list. Items with the section flag set become header rows from
 * item_section, and the rest become product rows from item_sort_info with an image, prices, up to
 * four badge icons and a cart count. BaseAdapter reports a single view type by default, so a
 * recycled view of either kind can reach either branch. Each branch therefore checks the recycled
 * root's id and inflates again when it belongs to the other layout. Product rows read their count
 * from PLPLocalStorage by item id, and add and sub both report to a CartCountListener, which tells
 * them apart by the view it receives.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.ChildInfoBean;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.List;

public class SortInfoAdapter extends BaseAdapter {

    private List<ChildInfoBean> listData;
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * A single BitmapUtils made from the context loads the images for every row, each from a path
     * appended to XNRNetworkManager.SERVER_IP.
     */
    private BitmapUtils bitmapUtils;

    public SortInfoAdapter(Context context, List<ChildInfoBean> list) {
        super();
        this.listData = list;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChildInfoBean info = listData.get(position);
        if(info.section){
            ViewHolder viewHolder;
            // only reuse the recycled view when it was inflated from the section layout
            if (convertView == null||convertView.getId()!= R.id.item_section_bg) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_section, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_section_name);
                convertView.setTag(viewHolder);
            } else {
                // A reused header row's holder has only name filled, which is the only field
                // header rows use.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(info.name);
        }else {
            ViewHolder viewHolder;
            // Rebuilt on each call from the holder's four icon fields, so the loop below can index
            // them 0 to 3 whether the row was inflated or reused.
            List<ImageView> icons = new ArrayList<>();
            if (convertView == null||convertView.getId() != R.id.sort_info_bg) {
                viewHolder = new ViewHolder();

                convertView = View.inflate(context, R.layout.item_sort_info, null);
                viewHolder.bg = convertView.findViewById(R.id.sort_info_bg);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.sort_info_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.sort_info_name);
                viewHolder.money = (TextView) convertView.findViewById(R.id.sort_info_money_tv);
                viewHolder.real_money = (TextView) convertView.findViewById(R.id.sort_info_activity_money_tv);
                viewHolder.order_btn = (Button) convertView.findViewById(R.id.sort_info_btn);

                viewHolder.add = (TextView) convertView.findViewById(R.id.add);
                viewHolder.sub = (TextView) convertView.findViewById(R.id.sub);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);

                viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.sort_info_yh_ic1);
                icons.add(viewHolder.icon1);
                viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.sort_info_yh_ic2);
                icons.add(viewHolder.icon2);
                viewHolder.icon3 = (ImageView) convertView.findViewById(R.id.sort_info_yh_ic3);
                icons.add(viewHolder.icon3);
                viewHolder.icon4 = (ImageView) convertView.findViewById(R.id.sort_info_yh_ic4);
                icons.add(viewHolder.icon4);
                convertView.setTag(viewHolder);
            } else {
                // Reused product rows take their icons from the holder filled when the row was
                // inflated.
                viewHolder = (ViewHolder) convertView.getTag();

                icons.add(viewHolder.icon1);
                icons.add(viewHolder.icon2);
                icons.add(viewHolder.icon3);
                icons.add(viewHolder.icon4);
            }

            // The item's url is appended to SERVER_IP with no separator added between them.
            bitmapUtils.display(viewHolder.imageView, XNRNetworkManager.SERVER_IP+ info.url);
            viewHolder.name.setText(info.name);
            // Prices are compared as strings. For example, money "100" with active_money "80"
            // shows both prices and greys out the original. Equal strings show only money, in the
            // brand colour. "80" and "80.0" count as different.
            if (!info.money.equals(info.active_money)) {
                viewHolder.real_money.setVisibility(View.VISIBLE);
                viewHolder.real_money.setText(info.active_money);
                viewHolder.money.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                viewHolder.real_money.setVisibility(View.GONE);
                viewHolder.money.setTextColor(context.getResources().getColor(R.color.calverio));
            }
            // Comma-separated image paths, at most four shown; for example "a,b" shows two icons
            // and hides the rest, and "" hides them all.
            String[] temp = info.active_url.equals("") ? new String[0] : info.active_url.split(",");

            // Every icon is either hidden or given an image, so no recycled row keeps another
            // item's badges; any paths past the fourth are ignored.
            for (int i = 0; i < icons.size(); i++) {
                ImageView icon = icons.get(i);
                if(i >= temp.length){
                    icon.setVisibility(View.GONE);
                }else{
                    icon.setVisibility(View.VISIBLE);
                    bitmapUtils.display(icon, XNRNetworkManager.SERVER_IP + temp[i]);
                }
            }
            // paytype 1 shows the money with a currency sign; any other value shows a fixed text
            // in place of a price.
            viewHolder.money.setText(info.paytype == 1 ? "￥" + info.money : "待定");

            viewHolder.order_btn.setVisibility(View.GONE);
            viewHolder.bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                    }
                }
            });

            // The stored count for this item id; null means nothing is stored, which shows as 0.
            String content = PLPLocalStorage.getSington().getCount(context,info.id);
            if(content!=null)
                viewHolder.content.setText(content);
            else viewHolder.content.setText("0");
            // Set again on each bind so the captured position matches the item now in this
            // recycled row.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (countListener != null) {
                        countListener.onCartCountChanged(v, position);
                    }
                }
            });
            viewHolder.sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (countListener != null) {
                        countListener.onCartCountChanged(v, position);
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        public View bg;
        public TextView add;
        public TextView sub;
        public TextView content;
        public TextView name;
        public TextView money;
        public TextView real_money;
        public ImageView imageView;
        public Button order_btn;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public ImageView icon4;
    }

    /**
     * Null until setCartCountListener is called; add and sub taps are dropped while it is null.
     */
    private CartCountListener countListener;

    public interface CartCountListener {

        void onCartCountChanged(View view, int position);
    }

    public void setCartCountListener(CartCountListener countListener) {
        this.countListener = countListener;
    }

    private AddCartClickListener listener;

    public interface AddCartClickListener {

        void onAddCartClick(View view, int position);
    }

    public void setAddCartClickListener(
            AddCartClickListener listener) {
        this.listener = listener;
    }
}
