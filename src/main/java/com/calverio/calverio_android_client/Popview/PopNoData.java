/*
 * Wraps a two-button message dialog whose text and confirm label are set through setData and
 * setButton. Cancel only closes it; confirm closes it and then passes the clicked button to
 * PopNoDataClickLitener, if one is set.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;

public class PopNoData implements View.OnClickListener {
    private TextView dialog_content;
    private PopNoDataClickLitener litener;
    private Button ok_btn, cancel_btn;
    private LayoutInflater inflater;
    private AlertDialog ad;

    /**
     * Views and dialog are built once; the same instance can be shown again after either button
     * closes it.
     */
    public PopNoData(Context context) {
        inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.bind_free_card_dialog, null);
        dialog_content = (TextView) textEntryView.findViewById(R.id.dialog_content);
        cancel_btn = (Button) textEntryView.findViewById(R.id.dialog_cancel_btn);
        cancel_btn.setOnClickListener(this);
        ok_btn = (Button) textEntryView.findViewById(R.id.dialog_ok_btn);
        ok_btn.setOnClickListener(this);
        //自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }

    public void setData(String data) {
        dialog_content.setText(data);
    }

    /**
     * Changes only the confirm button's label; cancel keeps the layout's text.
     */
    public void setButton(String data) {
        ok_btn.setText(data);
    }

    public void show() {
        ad.show();
    }


    public void setPopNoDataClickLitener(PopNoDataClickLitener litener) {
        this.litener = litener;
    }

    public interface PopNoDataClickLitener {
        void PopNoDataClick(View v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_btn:
                ad.dismiss();
                break;
            // Dismiss comes before the callback, so the dialog is already closing when the
            // callback runs; the view passed is the confirm button.
            case R.id.dialog_ok_btn:
                ad.dismiss();
                if (litener != null) {
                    litener.PopNoDataClick(v);
                }
                break;
        }
    }
}
