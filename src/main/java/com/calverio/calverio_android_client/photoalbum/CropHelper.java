/*
 * Builds the intents of the photo flow: pick from the gallery and crop, take a photo into a given
 * uri, and crop a photo already at params.uri. Both crop intents get the same extras from
 * putCropExtras: a 1:1 aspect, an OUTPUT_X by OUTPUT_Y size, JPEG format, and params.uri as the
 * output file, which BasePhotoCropActivity checks for a non-empty file when the answer arrives.
 */
package com.calverio.calverio_android_client.photoalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for picking and cropping a photo (answer REQUEST_CROP) and for taking one
 * (answer REQUEST_CAMERA); the crop writes to CropParams.uri.
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType(CropParams.CROP_TYPE);
        return putCropExtras(intent, params);
    }

    /** Crops the photo already at params.uri (a taken photo) in place. */
    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(params.uri, CropParams.CROP_TYPE);
        return putCropExtras(intent, params);
    }

    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CropParams.OUTPUT_X);
        intent.putExtra("outputY", CropParams.OUTPUT_Y);
        intent.putExtra("scale", true);
        // With return-data false, the crop is asked to write its result to EXTRA_OUTPUT instead of
        // sending a bitmap back in the answer intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }
}
