/*
 * Shows a dialog with a two-entry sex picker and reports the OK or Cancel choice to an optional
 * listener. show loads the entries and registers this object as the picker's select listener,
 * onSelect records the chosen text, and onClick dismisses the dialog before passing the result on.
 * Call setListener before a button is pressed, or the result is dropped.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calverio.calverio_android_client.PickerView.PickerView;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.List;

public class SexPicker implements PickerView.onSelectListener, View.OnClickListener {

    private PickerView pickerView;
    private LayoutInflater inflater;
    private AlertDialog ad;
    private List<String> data;
    /**
     * Holds only what onSelect last delivered; it starts null and is never cleared, so it carries
     * over between shows.
     */
    private String pickValue;
    private SexPickerClickListener listener;
    private Button sex_picker_ok;
    private Button sex_picker_cancel;

    public SexPicker(Context context){
        inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.sex_picker, null);
        pickerView = (PickerView)textEntryView.findViewById(R.id.sex_picker);

        sex_picker_ok = (Button) textEntryView.findViewById(R.id.sex_picker_ok);
        sex_picker_ok.setOnClickListener(this);

        sex_picker_cancel = (Button) textEntryView.findViewById(R.id.sex_picker_cancel);
        sex_picker_cancel.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        data = new ArrayList<>();
        data.add("男");
        data.add("女");
        ad = builder.create();
    }

    /**
     * Data and the select listener are set on every show, not in the constructor.
     */
    public void show(){
        pickerView.setData(data);
        pickerView.setOnSelectListener(this);
        ad.show();
    }

    public void setListener(SexPickerClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onSelect(String text, int position) {
        pickValue = text;
    }

    /**
     * The dialog is dismissed before the listener runs; Cancel always sends null as the value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sex_picker_ok:
                ad.dismiss();
                if (listener != null){
                    listener.sexButtonClick(1, pickValue);
                }
                break;
            case R.id.sex_picker_cancel:
                ad.dismiss();
                if (listener != null){
                    listener.sexButtonClick(0, null);
                }
                break;
        }
    }

    public interface SexPickerClickListener{

        /**
         * 当前点击的按钮，0代表取消，1代表确定
         * @param type
         * @param value
         */
        void sexButtonClick(int type, String value);

    }
}
