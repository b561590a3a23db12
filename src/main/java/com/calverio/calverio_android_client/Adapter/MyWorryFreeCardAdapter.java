/*
 * Lists the worry-free cards the user holds, one row per CarefreeCardBean, with icon, name,
 * status, card number, allowed area, expiry date and an expired or valid label. Status text comes
 * from Constant.CARDSTATUS indexed by the bean's status. A card with an empty number hides the
 * number line but keeps its space. Tapping a row's background passes the position to the listener
 * set through setCardClickListener, if any.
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
import com.calverio.calverio_android_client.Model.CarefreeCardBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

public class MyWorryFreeCardAdapter extends BaseAdapter {

    private List<CarefreeCardBean> listData;
    private Context context;
    private BitmapUtils bitmapUtils;
    private CardClickListener listener;

    public MyWorryFreeCardAdapter(Context c, List<CarefreeCardBean> listData) {

        this.listData = listData;
        this.context = c;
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
            convertView = View.inflate(context, R.layout.item_my_worry_free_card, null);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_my_card_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_my_card_name);
            viewHolder.status = (TextView) convertView.findViewById(R.id.item_my_card_status);
            viewHolder.no = (TextView) convertView.findViewById(R.id.item_my_card_no);
            viewHolder.address = (TextView) convertView.findViewById(R.id.item_my_card_address);
            viewHolder.timeout = (TextView) convertView.findViewById(R.id.item_my_card_timeout);
            viewHolder.use = (TextView) convertView.findViewById(R.id.item_my_card_use);
            viewHolder.bg = convertView.findViewById(R.id.my_card_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CarefreeCardBean carefreeCardBean = listData.get(position);
        // Icon URL is SERVER_IP joined to the bean's relative url.
        bitmapUtils.display(viewHolder.imageView, XNRNetworkManager.SERVER_IP + carefreeCardBean.url);
        viewHolder.name.setText(carefreeCardBean.vipname);
        // status is used directly as an array index, so it must lie within CARDSTATUS, or
        // ArrayIndexOutOfBoundsException is thrown.
        viewHolder.status.setText(Constant.CARDSTATUS[carefreeCardBean.status]);
        // cardnum must be non-null, since equals is called on it. An empty number makes the line
        // INVISIBLE so the layout keeps its space, and a recycled row is made VISIBLE again in the
        // other branch.
        if (carefreeCardBean.cardnum.equals("")) {
            viewHolder.no.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.no.setText("卡号：" + carefreeCardBean.cardnum);
            viewHolder.no.setVisibility(View.VISIBLE);
        }
        viewHolder.address.setText("限"+carefreeCardBean.address+"使用");
        viewHolder.timeout.setText("有效期至："+Utils.stamp2String(carefreeCardBean.vaildtime));
        // Expired once the current time in seconds reaches vaildtime; at exactly vaildtime the
        // card already counts as expired.
        if(System.currentTimeMillis()/1000 >= carefreeCardBean.vaildtime) {
            viewHolder.use.setText("已过期");
        }else{
            viewHolder.use.setText("未过期");
        }
        // listener is read at click time, so with none set the tap does nothing.
        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCardClickListener(view, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Child views found once per inflated row and stored as its tag.
     */
    private class ViewHolder {

        private View bg;
        public ImageView imageView;
        public TextView name;
        public TextView status;
        public TextView no;
        public TextView address;
        public TextView timeout;
        public TextView use;

    }

    /**
     * Receives the tapped background view and the row position.
     */
    public interface CardClickListener {
        public void onCardClickListener(View view, int position);
    }

    public void setCardClickListener(CardClickListener l) {

        this.listener = l;
    }

}
