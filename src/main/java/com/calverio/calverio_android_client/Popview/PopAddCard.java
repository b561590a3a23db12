/*
 * Wraps a dialog that asks for a card number and passes it to a PopCardListener. The constructor
 * inflates the layout, binds its views and builds the dialog once, so setTitle and setHit can
 * change its text before or after show. Both buttons close the dialog, and only the add button
 * reads the entered number.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.ToastUtil;

public class PopAddCard implements View.OnClickListener {
    private Context context;
    private TextView add_card_dialog_title;
    private EditText add_card_dialog_no;
    private Button add_card_dialog_cancel,add_card_dialog_add;
    private PopCardListener listener;
    private LayoutInflater inflater;
    /**
     * Built once in the constructor; show and hide reuse this same dialog instance.
     */
    private AlertDialog ad;
    public PopAddCard(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.item_add_card_dialog, null);
        initView(textEntryView);
        //自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }

    private void initView(View parent) {
        add_card_dialog_title = (TextView) parent.findViewById(R.id.add_card_dialog_title);
        add_card_dialog_no = (EditText) parent.findViewById(R.id.add_card_dialog_no);
        add_card_dialog_cancel = (Button) parent.findViewById(R.id.add_card_dialog_cancel);
        add_card_dialog_cancel.setOnClickListener(this);
        add_card_dialog_add = (Button) parent.findViewById(R.id.add_card_dialog_add);
        add_card_dialog_add.setOnClickListener(this);
    }

    /**
     * Sets only the input's placeholder text, not its content.
     */
    public void setHit(String hit){
        add_card_dialog_no.setHint(hit);
    }
    public void show() {
        ad.show();
    }
    public void hide() {
        ad.dismiss();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_dialog_cancel:
                ad.dismiss();
                break;
            // The dialog closes before the number is checked, so an empty entry or an unset
            // listener shows the error toast with the dialog already gone. Text is passed on
            // unchanged and untrimmed, so a string of spaces counts as a number.
            case R.id.add_card_dialog_add:

                ad.dismiss();
                String no = add_card_dialog_no.getText().toString();
                if (listener != null && !no.equals("")) {
                    listener.onPopCardClick(no);
                } else {
                    ToastUtil.show(context, R.string.card_empty_err);

                }

                break;
        }
    }

    public void setTitle(String title) {
        add_card_dialog_title.setText(title);
    }

    public interface PopCardListener {
        void onPopCardClick(String cardNo);
    }
    public void setPopCardListener(PopCardListener listener){
        this.listener = listener;
    }
}
