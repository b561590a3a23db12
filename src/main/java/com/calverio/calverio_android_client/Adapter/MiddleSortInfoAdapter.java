/*
 * Adapts MiddleInfoBean items to rows inflated from item_middle_sort_info, showing each name and
 * colouring the one row at selectitem differently from the rest.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.MiddleInfoBean;
import com.calverio.calverio_android_client.R;

import java.util.List;

/**
 * Left list of the category screen: one row per middle category name; the row at selectitem is
 * marked (white background, calverio text).
 */
public class MiddleSortInfoAdapter extends BaseAdapter {
    private List<MiddleInfoBean> list;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is marked until
     * setSelectitem is called.
     */
    private int selectitem;

    public MiddleSortInfoAdapter(Context context, List<MiddleInfoBean> list) {
        this.list = list;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; the rows repaint with the new highlight only when the adapter is next
     * asked for views, for example after notifyDataSetChanged.
     */
    public void setSelectitem(int selectitem) {
        this.selectitem = selectitem;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = layoutInflater.inflate(R.layout.item_middle_sort_info, viewGroup, false);
        TextView name = (TextView) view.findViewById(R.id.item_middle_sort_info_name);
        name.setText(list.get(position).name);
        // Both branches set background and text colour, because a recycled row may still carry the
        // colours of its previous position.
        if (position == selectitem) {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            name.setTextColor(context.getResources().getColor(R.color.calverio));
        } else {
            // Unselected rows use a fixed light grey background and dark grey text, given as ARGB
            // literals rather than resources.
            view.setBackgroundColor(0xFFF0F0F0);
            name.setTextColor(0xFF333333);
        }
        return view;
    }
}
