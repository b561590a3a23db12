package com.calverio.calverio_android_client.Activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens (added and removed by BaseActivity); exit() finishes all of them.
 */
public class AppManager {
    /**
     * One instance for the whole process, so every screen registers in the same list.
     */
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // A copy, because finishing a screen may remove it from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing())
                activity.finish();
        }
        // Emptied at once. The later onDestroy calls remove screens that are no longer listed,
        // which does nothing.
        activities.clear();
    }
}
