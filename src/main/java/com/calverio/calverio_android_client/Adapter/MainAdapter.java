/*
 * Fills the home screen grid, where each list row shows up to three SortInfoBean entries side by
 * side. Row n covers entries 3n, 3n+1 and 3n+2. getCount rounds the entry count up to whole rows,
 * and getView fills each of the three cells or hides it when its entry is past the end or null.
 * Each filled cell loads its icon through BitmapUtils, takes its background colour from the entry,
 * and on click opens ActivitySortInfo with the whole list and the entry's absolute index. Row
 * height is worked out from the screen height when a row view is first inflated.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.Activity.ActivitySortInfo;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.Model.SortInfoBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的Adapter，布局模式是一行3个
 */
public class MainAdapter extends BaseAdapter {
    /**
     * Flat list of entries read three per row. The click handlers cast it to Serializable for the
     * Intent extra, so the concrete list type has to implement Serializable.
     */
    private List<SortInfoBean> list;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * One loader per adapter. Each cell's image URL is XNRNetworkManager.SERVER_IP followed by the
     * entry's indexurl.
     */
    BitmapUtils bitmapUtils;

    public MainAdapter(Context context, List<SortInfoBean> list) {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 entries give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 entries give
        // exactly 2 rows; an empty list gives 0.
        return list.size() % 3 != 0 ? list.size() / 3 + 1 : list.size() / 3;
    }

    @Override
    public Object getItem(int i) {
        // A row stands for up to three entries, so there is no single item to return here and null
        // comes back.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context,R.layout.item_main_sort,null);


            LinearLayout bg = (LinearLayout) view.findViewById(R.id.item_main_sort_bg);
            // Row height is (H - (H - dp56 - dp54) * 0.24 - dp56 - dp54 - dp52) / 3. For example,
            // H = 1920 at density 3 gives 168, 162 and 156 px, so (1920 - 1590 * 0.24 - 486) / 3 =
            // (1920 - 381.6 - 486) / 3 = 350.8, cast to 350.
            int height = Utils.getScreenHeight(context);
            LinearLayout.LayoutParams la = (LinearLayout.LayoutParams) bg.getLayoutParams();
            la.height = (int) ((height - (height - Utils.dip2px(context, 56) - Utils.dip2px(context,54)) * 0.24 - Utils.dip2px(context,56) - Utils.dip2px(context,54) - Utils.dip2px(context,52))  / 3 );
            // Done only when a row is inflated; recycled rows keep the height they were given
            // then.
            bg.setLayoutParams(la);

            viewHolder.icon1 = (ImageView) view.findViewById(R.id.item_main_sort_icon1);
            viewHolder.icon2 = (ImageView) view.findViewById(R.id.item_main_sort_icon2);
            viewHolder.icon3 = (ImageView) view.findViewById(R.id.item_main_sort_icon3);
            viewHolder.view1 = view.findViewById(R.id.item_main_sort_rl1);
            viewHolder.view2 = view.findViewById(R.id.item_main_sort_rl2);
            viewHolder.view3 = view.findViewById(R.id.item_main_sort_rl3);
            viewHolder.title1 = (TextView) view.findViewById(R.id.item_main_tile1);
            viewHolder.title2 = (TextView) view.findViewById(R.id.item_main_tile2);
            viewHolder.title3 = (TextView) view.findViewById(R.id.item_main_tile3);
            viewHolder.remark1 = (TextView) view.findViewById(R.id.item_main_remark1);
            viewHolder.remark2 = (TextView) view.findViewById(R.id.item_main_remark2);
            viewHolder.remark3 = (TextView) view.findViewById(R.id.item_main_remark3);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // First cell takes entry position * 3; with 7 entries, row 2 fills only this cell (entry
        // 6). A null entry is treated like an entry past the end.
        if (position * 3 < list.size() && list.get(position * 3) != null) {
            bitmapUtils.display(viewHolder.icon1,XNRNetworkManager.SERVER_IP + list.get(position * 3).indexurl);
            viewHolder.remark1.setText(list.get(position * 3).remark);
            viewHolder.title1.setText(list.get(position * 3).name);
            // Color.parseColor throws IllegalArgumentException if the entry's color string is not
            // a colour it can parse, so each entry needs a valid colour.
            viewHolder.view1.setBackgroundColor(Color.parseColor(list.get(position * 3).color));
            viewHolder.view1.setVisibility(View.VISIBLE);
            // position is captured as final, so the handler sends the absolute index of this
            // cell's entry along with the whole list, letting the next screen open on that entry.
            viewHolder.view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivitySortInfo.class);
                    intent.putExtra("data", (Serializable) list);
                    intent.putExtra("index", position * 3);
                    context.startActivity(intent);
                }
            });
        } else {
            // Empty slots are made INVISIBLE rather than GONE, so the remaining cells keep their
            // one-third width. A filled slot is set VISIBLE again, since rows are recycled.
            viewHolder.view1.setVisibility(View.INVISIBLE);
        }

        // Second cell: same checks and binding, offset by 1.
        if (position * 3 + 1 < list.size() && list.get(position * 3 + 1) != null) {
            bitmapUtils.display(viewHolder.icon2,XNRNetworkManager.SERVER_IP + list.get(position * 3 + 1).indexurl);
            viewHolder.remark2.setText(list.get(position * 3 + 1).remark);
            viewHolder.title2.setText(list.get(position * 3 + 1).name);
            viewHolder.view2.setBackgroundColor(Color.parseColor(list.get(position * 3 + 1).color));
            viewHolder.view2.setVisibility(View.VISIBLE);
            viewHolder.view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivitySortInfo.class);
                    intent.putExtra("data", (Serializable) list);
                    intent.putExtra("index", position * 3 + 1);
                    context.startActivity(intent);
                }
            });


        } else {
            viewHolder.view2.setVisibility(View.INVISIBLE);
        }

        // Third cell: same checks and binding, offset by 2.
        if (position * 3 + 2 < list.size() && list.get(position * 3 + 2) != null) {

            bitmapUtils.display(viewHolder.icon3,XNRNetworkManager.SERVER_IP + list.get(position * 3 + 2).indexurl);
            viewHolder.title3.setText(list.get(position * 3 + 2).name);
            viewHolder.remark3.setText(list.get(position * 3 + 2).remark);
            viewHolder.view3.setBackgroundColor(Color.parseColor(list.get(position * 3 + 2).color));
            viewHolder.view3.setVisibility(View.VISIBLE);
            viewHolder.view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, ActivitySortInfo.class);
                    intent.putExtra("data", (Serializable) list);
                    intent.putExtra("index", position * 3 + 2);
                    context.startActivity(intent);
                }
            });

        } else {
            viewHolder.view3.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Three parallel sets of views, one per cell, found once at inflation and kept as the row's
     * tag.
     */
    private class ViewHolder {
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public View view1;
        public View view2;
        public View view3;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView remark1;
        public TextView remark2;
        public TextView remark3;
    }
}
