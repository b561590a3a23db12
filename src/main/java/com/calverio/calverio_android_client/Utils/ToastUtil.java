/*
 * Shows a short Toast in the given Context, either from literal text or, through the int overload,
 * from a string resource id.
 */
package com.calverio.calverio_android_client.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    
    public static void show(Context context, int info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
}
