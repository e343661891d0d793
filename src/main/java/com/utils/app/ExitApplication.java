package com.utils.app;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Keeps the open screens (ActivityFrame adds and removes itself) so that the app can be left at
 * once and the front screen found.
 */
public class ExitApplication {

    private static ExitApplication instance;
    private final LinkedList<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * The screen opened last that is still open, or null when there is none.
     */
    public synchronized Activity currentActivity() {
        return activityList.isEmpty() ? null : activityList.getLast();
    }

    /**
     * Finishes every open screen.
     */
    public synchronized void exitApp() {
        for (Activity activity : new LinkedList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
