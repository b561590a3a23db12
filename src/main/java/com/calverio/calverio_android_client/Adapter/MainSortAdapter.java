/*
 * Adapts a list of SortInfoBean to list rows that each show the bean's name.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.SortInfoBean;

import java.util.List;

/**
 * Categories one per row by name (MainFragment builds it; the home list shows MainAdapter).
 */
public class MainSortAdapter extends BaseAdapter {
    private List<SortInfoBean> list;
    private LayoutInflater layoutInflater;

    public MainSortAdapter(Context context, List<SortInfoBean> list) {
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly, so they are
        // only safe for positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; the root of simple_list_item_1 is a TextView, which
        // is why the cast below holds.
        if (view == null)
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        ((TextView) view).setText(list.get(position).name);
        return view;
    }
}
