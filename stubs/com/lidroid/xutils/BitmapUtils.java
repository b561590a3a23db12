package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for xUtils 2's BitmapUtils, which no registry serves: the members the app calls, handing
 * the loading on to Picasso 2.5.2. Picasso keeps its own cache, so the cache folder is not used.
 */
public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this(context);
    }

    public <T extends View> void display(T container, String uri) {
        // Views other than ImageView are left untouched here; xUtils sets the image as their
        // background instead.
        if (container instanceof ImageView) {
            Picasso.with(context).load(uri).into((ImageView) container);
        }
    }
}
