/*
 * Tracks the host application's activities in a static stack, in creation order. Creation pushes
 * an activity; destruction removes it. Resuming an activity drops every entry above it from the
 * stack. UpPluginProxyHelper asks this tracker whether a proxy class still has a live,
 * non-finishing instance, and asks it to finish one when a proxy slot is taken back.
 */
package com.galdarix.uhome.upshadow.pluginloader;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Stack;

public class UpPluginActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static UpPluginActivityLifecycle instance;
    /**
     * Static, so every caller sees the same stack, whichever instance it goes through.
     */
    private static final Stack<Activity> activityStack = new Stack<>();

    private UpPluginActivityLifecycle() {

    }

    /**
     * Creates the single instance on first call; UpPluginLoader registers it with the host
     * Application.
     */
    public static UpPluginActivityLifecycle getInstance() {
        if (instance == null) {
            instance = new UpPluginActivityLifecycle();
        }
        return instance;
    }

    /**
     * Matches by fully qualified class name, so any instance of that class counts. An activity
     * that is finishing counts as absent, so its proxy slot can be handed out again. A null or
     * empty name gives false.
     */
    public boolean isActivityExist(String targetActivityName) {
        if (TextUtils.isEmpty(targetActivityName)) {
            return false;
        }
        for (Activity oldActivity : activityStack) {
            if (oldActivity != null) {
                String oldActivityName = oldActivity.getClass().getName();
                if (targetActivityName.equals(oldActivityName) && !oldActivity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes and removes only the first match, which is the earliest created, then returns.
     * Later instances of the same class are left alone.
     */
    public void destroyActivity(String targetActivityName) {
        if (TextUtils.isEmpty(targetActivityName)) {
            return;
        }
        synchronized (UpPluginActivityLifecycle.this) {
            for (int i = 0; i < activityStack.size(); i++) {
                Activity oldActivity = activityStack.get(i);
                if (finishActivity(targetActivityName, oldActivity)) {
                    // Removes by index, so the later onActivityDestroyed removal for this activity
                    // finds nothing and changes nothing.
                    activityStack.remove(i);
                    return;
                }
            }
        }
    }

    private boolean finishActivity(String targetActivityName, Activity oldActivity) {
        if (oldActivity != null) {
            String oldActivityName = oldActivity.getClass().getName();
            if (targetActivityName.equals(oldActivityName)) {
                oldActivity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared stack itself, so changes made by callers affect the tracking.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            synchronized (UpPluginActivityLifecycle.this) {
                activityStack.add(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Trims the stack down to the resumed activity. For [A, B, C] with B resumed, position is 1
     * and index 2 (C) is dropped, leaving [A, B]. The dropped activities are removed from tracking
     * but are not finished. An activity not on the stack gives -1, and nothing is removed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        int size = activityStack.size();
        int position = -1;
        for (int i = 0; i < size; i++) {
            position = activityStack.indexOf(activity);
        }
        if (position >= 0) {
            for (int i = size - 1; i > position; i--) {
                activityStack.remove(i);
            }
        }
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
        synchronized (UpPluginActivityLifecycle.this) {
            activityStack.remove(activity);
        }
    }

}
