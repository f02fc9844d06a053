package com.priberio.decode.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, last created on top: the SDK shows dialogs on the top one.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();

    /**
     * Kept in creation order, with no locking. The lifecycle callbacks arrive on the main thread,
     * so the other methods belong there as well.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    /**
     * Registers once with the application that the context belongs to.
     */
    public void init(Context context) {
        // Throws ClassCastException if the application context is not an Application.
        Application app = (Application) context.getApplicationContext();
        // Same application as before: registering again would add this object twice and record
        // each activity twice.
        if (application == app) {
            return;
        }
        // Different application: the old registration and the activities it recorded are dropped
        // before switching.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            activities.clear();
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The last created activity that is not destroyed yet, or null.
     */
    public Activity getCurrentTopActivity() {
        // Means the last created, not the resumed one. Activities created before init are never in
        // the list.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The last created activity of class cls that is not destroyed yet, or null.
     */
    public Activity find(Class<? extends Activity> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class match, so instances of subclasses of cls are not found.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishAllActivities() {
        // Loops over a copy so that a removal during the loop cannot break iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once. Each activity's onActivityDestroyed comes later and finds
        // nothing to remove.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
