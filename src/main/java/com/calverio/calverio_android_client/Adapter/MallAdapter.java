/*
 * Shows purchasable cards, one row per CarefreeCardBean, with a name, a remark, a struck-through
 * original price, the price to pay and the saving. Each row loads a background image and an icon
 * from the server through a BitmapUtils that caches under a folder on external storage. Tapping
 * the background image hands the row position to the listener set through setMallClickListener, if
 * there is one.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.Model.CarefreeCardBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.RichText.SHRichText;

import java.util.List;

public class MallAdapter extends BaseAdapter {

    private List<CarefreeCardBean> listData;
    private Context context;
    private MallClickListener listener;
    private BitmapUtils bitmapUtils;
    /**
     * Folder on external storage, given to BitmapUtils in the constructor as its disk cache path.
     */
    String tmpdirPath = Environment.getExternalStorageDirectory()+"/xnrclient/";

    public MallAdapter(Context c, List<CarefreeCardBean> listData) {

        this.listData = listData;
        this.context = c;
        bitmapUtils = new BitmapUtils(context,tmpdirPath);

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
            convertView = View.inflate(context, R.layout.item_mall_card, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.item_mall_card_name);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.item_mall_card_remark);
            viewHolder.money = (TextView) convertView.findViewById(R.id.item_mall_card_money);
            viewHolder.paymoney = (TextView) convertView.findViewById(R.id.item_mall_card_paymoney);
            viewHolder.savemoney = (TextView) convertView.findViewById(R.id.item_mall_card_savemoney);
            viewHolder.bg = convertView.findViewById(R.id.item_mall_card_bg);
            viewHolder.card_bg = (ImageView) convertView.findViewById(R.id.card_bg);
            viewHolder.card_icon = (ImageView) convertView.findViewById(R.id.card_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CarefreeCardBean carefreeCardBean = listData.get(position);
        // The name is passed through SHRichText.getWYName before display, not set as the raw
        // vipname.
        viewHolder.name.setText(new SHRichText().getWYName(carefreeCardBean.vipname, context));
        viewHolder.remark.setText(carefreeCardBean.remark);
        viewHolder.money.setText(carefreeCardBean.money);
        // setFlags replaces the paint's whole flag set with strike-through; it is applied on every
        // bind, so recycled rows keep the line.
        viewHolder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
        viewHolder.paymoney.setText(carefreeCardBean.paymoney);
        viewHolder.savemoney.setText(carefreeCardBean.savemoney);
        // Both image URLs are SERVER_IP joined to the bean's relative path.
        bitmapUtils.display(viewHolder.card_bg, XNRNetworkManager.SERVER_IP + carefreeCardBean.background);
        bitmapUtils.display(viewHolder.card_icon, XNRNetworkManager.SERVER_IP + carefreeCardBean.icon);
        // Color.parseColor throws IllegalArgumentException on an unparseable color string, so each
        // bean needs a valid colour.
        viewHolder.bg.setBackgroundColor(Color.parseColor(carefreeCardBean.color));
        // Only the background image is clickable. The handler reads listener at click time, so a
        // listener set after the rows were built still receives the click, and with none set the
        // tap does nothing.
        viewHolder.card_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {

                    listener.onMallClick(view, position);

                }
            }
        });
        return convertView;
    }

    public void setMallClickListener(MallClickListener listener) {

        this.listener = listener;
    }

    /**
     * Receives the tapped view and the row position; the bean is found with getItem(position).
     */
    public interface MallClickListener {

        public void onMallClick(View view, int position);
    }

    private class ViewHolder {

        public TextView name;
        public TextView remark;
        public TextView money;
        public TextView paymoney;
        public TextView savemoney;
        public ImageView card_bg;
        public ImageView card_icon;
        public View bg;

    }
}
