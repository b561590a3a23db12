/*
 * Presents a dialog with three radio choices and reports the chosen one, as 1, 2 or 3, through
 * SelectMasterListener when submit is pressed. The radio group's change handler updates a type
 * field that submit reads, so the reported value comes from the last radio change, or is 2 if
 * there was none. Close dismisses without reporting.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calverio.calverio_android_client.R;

public class PopChooseMaster implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private TextView close_btn;
    private Button submit_master;
    private TextView choose_master_title;
    private RadioGroup radio_group;
    private SelectMasterListener listener;
    private LayoutInflater inflater;
    /**
     * Reported as is when submit is pressed before any radio change.
     */
    private int type = 2;
    private  AlertDialog ad;
    public PopChooseMaster(Context context){
        inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.choose_master_dialog, null);
        initView(textEntryView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }

    private void initView(View parent) {
        close_btn = (TextView) parent.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        submit_master = (Button) parent.findViewById(R.id.submit_master);
        submit_master.setOnClickListener(this);
        choose_master_title = (TextView) parent.findViewById(R.id.choose_master_title);
        radio_group = (RadioGroup) parent.findViewById(R.id.radio_group);
        radio_group.setOnCheckedChangeListener(this);

    }
    public void setTitle(String title) {
        choose_master_title.setText(title);
    }

    public interface SelectMasterListener {
        void onSelectMaster(int masterType);
    }
    public void setSelectMasterListener(SelectMasterListener listener){
        this.listener = listener;
    }
    /**
     * Reuses the dialog built in the constructor; type is not reset between showings.
     */
    public void show(){
        ad.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                ad.dismiss();
                break;
            case R.id.submit_master:
                // The listener runs before dismiss, and with no listener set, submit just closes
                // the dialog.
                if (listener != null) {
                    listener.onSelectMaster(type);
                }
                ad.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current check rather than checkedId; any id outside the three cases,
        // such as -1 after the group is cleared, leaves type unchanged.
        int radioButtonId = group.getCheckedRadioButtonId();
        switch (radioButtonId){
            case R.id.master_type1:
                type = 1;
                break;
            case R.id.master_type2:
                type = 2;
                break;
            case R.id.master_type3:
                type = 3;
                break;
        }
    }
}
