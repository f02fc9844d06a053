package com.priberio.decode.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's view of the app's live activities, so it can show dialogs on the top one.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();

    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    /**
     * Registers once with the application that the context belongs to.
     */
    public void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (application == app) {
            return;
        }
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
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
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
