/*
 * Shows a dialog with a record's job number, type name and photo. The views are found once in the
 * constructor; setData fills them, and show displays the same dialog each time.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.MasterBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

public class PopMasterInfo{

    private ImageView dialog_master_info_icon;
    private TextView dialog_master_info_no;
    private TextView dialog_master_info_skill;

    private LayoutInflater inflater;
    private AlertDialog ad;
    public PopMasterInfo(Context context){
        inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.dialog_master_info, null);
        dialog_master_info_icon = (ImageView) textEntryView.findViewById(R.id.dialog_master_info_icon);
        dialog_master_info_no = (TextView) textEntryView.findViewById(R.id.dialog_master_info_no);
        dialog_master_info_skill = (TextView) textEntryView.findViewById(R.id.dialog_master_info_skill);
        //自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }
    public void setData(MasterBean masterBean) {
        // The job number is shown after a fixed label; the type name is shown as is.
        dialog_master_info_no.setText("工号："+masterBean.jobnumber);
        dialog_master_info_skill.setText(masterBean.typename);
        // The photo is a string turned into a bitmap by Utils.stringtoBitmap. Null, empty or the
        // literal text "null" skip it, leaving the icon as it was, possibly showing a previous
        // record's photo.
        if (masterBean.photo != null && !masterBean.photo.equals("null") && !masterBean.photo.equals("")) {
            dialog_master_info_icon.setImageBitmap(Utils.stringtoBitmap(masterBean.photo));
        }
    }
    public void show() {
        ad.show();
    }
}
