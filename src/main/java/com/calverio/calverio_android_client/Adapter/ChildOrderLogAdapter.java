/*
 * Lists order action records as a vertical timeline, one item_service_info row per
 * OrderActionBean, each showing a formatted creation time and content text. The content goes
 * through SHRichText with 【 and 】 as markers, and the first and last rows hide their upper and
 * lower connector views so the line starts and ends at the outer entries. Once a row has been laid
 * out, a one-shot layout listener sizes both connectors from the row's measured height.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calverio.calverio_android_client.Model.OrderActionBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.RichText.SHRichText;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.List;

/**
 * 服务子订单记录Adapter
 */
public class ChildOrderLogAdapter extends BaseAdapter {

    private Context context;
    private List<OrderActionBean> listData;

    public ChildOrderLogAdapter(Context context, List<OrderActionBean> listData){
        this.context = context;
        this.listData = listData;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are inflated only when no recycled view is offered; otherwise the ViewHolder cached
        // in the tag is reused.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_service_info, null);
            viewHolder.content = (TextView) convertView.findViewById(R.id.item_service_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_service_time);
            viewHolder.bg = convertView.findViewById(R.id.item_service_bg);
            viewHolder.up = (TextView) convertView.findViewById(R.id.item_service_up);
            viewHolder.down = (TextView) convertView.findViewById(R.id.item_service_down);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderActionBean orderActionBean = listData.get(position);
        viewHolder.time.setText(Utils.stamp2StringInfo(orderActionBean.createtime));

        SHRichText shRichText = new SHRichText();

        Log.i("test", orderActionBean.content);
        // The content is handed to SHRichText with 【 and 】 as the opening and closing markers.
        viewHolder.content.setText(shRichText.getSpanString(orderActionBean.content, "【","】"));

        // Visibility is set in both branches because a recycled row may carry the previous row's
        // state; INVISIBLE hides the connector but keeps its space.
        if(position == 0){
            viewHolder.up.setVisibility(View.INVISIBLE);
        } else{
            viewHolder.up.setVisibility(View.VISIBLE);
        }

        if(position == listData.size() - 1) {
            viewHolder.down.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.down.setVisibility(View.VISIBLE);
        }

        // A final copy lets the anonymous listener reach this row's views.
        final ViewHolder holder = viewHolder;
        ViewTreeObserver vto2 = viewHolder.bg.getViewTreeObserver();
        // Heights are known only after layout, so the sizing waits for the global layout pass.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes each registered listener run once; the
                // setLayoutParams calls below start another layout that would otherwise call it
                // again.
                holder.bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = Utils.px2dip(context, holder.bg.getHeight());
                // Works in dp: 30 dp is taken off the row height and the rest split evenly between
                // the two connectors, so a 130 dp row gives (130 - 30) / 2 = 50 dp each, and
                // integer division turns 131 dp into 50 as well; the result is converted back to
                // pixels.
                int real_height = Utils.dip2px(context, (height - 30) / 2);
                ViewGroup.LayoutParams upL = holder.up.getLayoutParams();
                upL.height = real_height;
                holder.up.setLayoutParams(upL);

                ViewGroup.LayoutParams downL = holder.down.getLayoutParams();
                downL.height = real_height;
                holder.down.setLayoutParams(downL);
            }
        });

        return convertView;
    }

    private SpannableString getClickableSpan(String content) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Toast.makeText(context, "Click Success", Toast.LENGTH_SHORT).show();
            }
        };

        SpannableString spanableInfo = new SpannableString(content);
        if(content.indexOf("【") != -1) {
            int start = content.indexOf("【") + 1;
            int end = content.indexOf("】");
            spanableInfo.setSpan(new Clickable(clickListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanableInfo;
    }

    class Clickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener clickListener) {
            mListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.red));
            ds.setUnderlineText(false);
        }
    }


    private class ViewHolder{
        public TextView content;
        public View bg;
        private TextView up;
        private TextView down;
        public TextView time;
    }
}
