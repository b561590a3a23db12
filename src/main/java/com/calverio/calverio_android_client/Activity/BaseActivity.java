package com.calverio.calverio_android_client.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each one is registered with AppManager while it exists, so
 * AppManager.exit() can close them all.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the list holds each screen from creation until
        // onDestroy.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown. A screen that AppManager.exit() already cleared
        // is simply not found.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
