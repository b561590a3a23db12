package com.calverio.calverio_android_client.photoalbum;

import android.content.Intent;
import android.net.Uri;

import com.calverio.calverio_android_client.Activity.BaseActivity;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import java.io.File;

/**
 * Takes the answers of CropHelper's intents: a picked-and-cropped photo (127) goes to
 * onPhotoCropped, a taken photo (128) is cropped first. Cancel goes to onCropCancel, an answer
 * without a photo file to onCropFailed.
 */
public abstract class BasePhotoCropActivity extends BaseActivity {

    /**
     * Must return the instance that built the outgoing intents, since each new CropParams names a
     * different file.
     */
    public abstract CropParams getCropParams();

    public void onPhotoCropped(Uri uri) {
    }

    public void onCropCancel() {
    }

    public void onCropFailed(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers to other request codes are left to subclasses, after super has run.
        if (requestCode != CropHelper.REQUEST_CROP && requestCode != CropHelper.REQUEST_CAMERA)
            return;
        if (resultCode == RESULT_CANCELED) {
            onCropCancel();
            return;
        }
        CropParams params = getCropParams();
        // File.length is 0 for a missing file too, so a photo that was never written counts as a
        // failure.
        if (params == null || params.uri == null || new File(params.uri.getPath()).length() == 0) {
            onCropFailed("获取图片失败");
            return;
        }
        if (requestCode == CropHelper.REQUEST_CAMERA) {
            // The taken photo is cropped in place, and that answer comes back as REQUEST_CROP.
            startActivityForResult(CropHelper.buildCropFromUriIntent(params), CropHelper.REQUEST_CROP);
        } else {
            onPhotoCropped(params.uri);
        }
    }
}
