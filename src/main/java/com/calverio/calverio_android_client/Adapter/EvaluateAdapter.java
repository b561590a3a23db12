/*
 * Backs a list of ordered items, one row per ChildOrderBean, on which the user gives three star
 * ratings per item. getView binds the name and count, then gives each of the three RatingBars a
 * listener. The listener writes the new rating straight into the bean's rate, qua or server field
 * and shows a matching label from Constant.REPUTATION. The ratings end up in the beans of the list
 * passed to the constructor, so the caller reads them from that same list.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.ChildOrderBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the rating listeners change these beans in place, and
     * getCount and getItem read the list live.
     */
    private List<ChildOrderBean> mListData;
    private Context mContext;

    public EvaluateAdapter(Context context, List<ChildOrderBean> lists) {
        this.mContext = context;
        this.mListData = lists;

    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Final so the anonymous rating listeners below can capture it and update this row's bars
        // and labels.
        final ViewHolder holder ;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_evaluate, null);
            holder.name = (TextView) view.findViewById(R.id.item_evaluate_name);
            holder.count = (TextView) view.findViewById(R.id.item_evaluate_count);
            holder.rate = (RatingBar) view.findViewById(R.id.item_evaluate_rate_rb);
            holder.qua = (RatingBar) view.findViewById(R.id.item_evaluate_qua_rb);
            holder.server = (RatingBar) view.findViewById(R.id.item_evaluate_server_rb);
            holder.rate_tv = (TextView) view.findViewById(R.id.item_evaluate_rate_tv);
            holder.qua_tv = (TextView) view.findViewById(R.id.item_evaluate_qua_tv);
            holder.server_tv = (TextView) view.findViewById(R.id.item_evaluate_server_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so each listener is bound to this bean; every bind installs fresh listeners, so a
        // recycled row never writes into the bean it showed before.
        final ChildOrderBean childOrderBean = mListData.get(i);
        holder.name.setText(childOrderBean.name);
        holder.count.setText("X " + childOrderBean.count);
        // Listeners are replaced before the stored ratings are applied further down, so any change
        // callback raised by those setRating calls writes into this row's bean.
        holder.rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                holder.rate.setRating(rating);
                childOrderBean.rate = rating;
                // Maps whole stars to a label index: 1..5 stars give 0..4, and 3.5 gives floor 3,
                // minus 1, so 2. Zero stars, or any rating below 1 such as 0.5, gives -1, which
                // the ternary clamps to the first label. REPUTATION needs an entry for each whole
                // star count the bar allows.
                int index = (int)(Math.floor(rating) -1 );
                holder.rate_tv.setText(Constant.REPUTATION[index == -1 ? 0 : index]);
            }
        });
        holder.qua.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                holder.qua.setRating(rating);
                childOrderBean.qua = rating;
                int index = (int)(Math.floor(rating) -1 );
                holder.qua_tv.setText(Constant.REPUTATION[index == -1 ? 0 : index]);
            }
        });
        holder.server.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                holder.server.setRating(rating);
                childOrderBean.server = rating;
                int index = (int)(Math.floor(rating) -1 );
                holder.server_tv.setText(Constant.REPUTATION[index == -1 ? 0 : index]);
            }
        });
        // A recycled row shows this bean's stars, not the previous row's.
        holder.rate.setRating(childOrderBean.rate);
        holder.qua.setRating(childOrderBean.qua);
        holder.server.setRating(childOrderBean.server);
        return view;
    }


    /**
     * Caches the eight child views, looked up once when a row is inflated and stored as the row's
     * tag for reuse.
     */
    private class ViewHolder {
        public TextView name;
        public TextView count;
        public RatingBar rate;
        public RatingBar qua;
        public RatingBar server;
        public TextView rate_tv;
        public TextView qua_tv;
        public TextView server_tv;
    }
}
