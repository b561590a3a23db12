package com.calverio.calverio_android_client.photoalbum;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * One photo crop: uri is the file the taken photo and the cropped result are written to.
 */
public class CropParams {
    public static final String CROP_TYPE = "image/*";
    public static final int OUTPUT_X = 300;
    public static final int OUTPUT_Y = 300;

    public Uri uri;

    public CropParams() {
        // The millisecond time makes every instance a new file, so one instance must serve a whole
        // pick or capture.
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
