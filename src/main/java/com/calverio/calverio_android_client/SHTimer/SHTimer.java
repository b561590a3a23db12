package com.calverio.calverio_android_client.SHTimer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back on the main thread count times: first after delay ms, then every period ms.
 */
public class SHTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining;

    public void start(long delay, final long period, int count, final SHTimerCallback callback) {
        remaining = count;
        // A count of zero or less posts nothing.
        if (remaining <= 0)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remaining--;
                callback.onTimerCallback();
                // The same runnable posts itself again. With count 3 it runs at delay,
                // delay+period and delay+2·period.
                if (remaining > 0)
                    handler.postDelayed(this, period);
            }
        }, delay);
    }

    public interface SHTimerCallback {
        void onTimerCallback();
    }
}
