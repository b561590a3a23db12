/*
 * Keeps a LayoutInflater for the given context and, when constructed, inflates the sex_picker
 * layout without attaching or keeping the result.
 */
package com.calverio.calverio_android_client.Popview;

import android.content.Context;
import android.view.LayoutInflater;

import com.calverio.calverio_android_client.R;

public class SHDatePicker {
    private LayoutInflater inflater;

    public SHDatePicker(Context context){
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sex_picker, null);
    }
}
