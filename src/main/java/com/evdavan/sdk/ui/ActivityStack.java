/*
 * One shared list of activities behind a single instance. add, remove, hasOpenActivity and
 * finishAll all lock that instance, so they can be called from different threads.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screens' activities that are open, so that a finished or cancelled login closes all
 * of them.
 */
public final class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        // The same activity can be added twice, and each remove drops only one occurrence.
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Whether one of them is open and not closing.
     */
    public synchronized boolean hasOpenActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void finishAll() {
        // It loops over a copy so the list can change while activities finish. finishAll does not
        // clear the list; entries stay until remove is called.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
