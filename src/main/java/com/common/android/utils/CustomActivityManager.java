/*
 * Singleton, kept up to date by BaseApplication, that holds the application, the names of the
 * package's declared activities, the top, paused and main activities, and a count of started
 * activities. getInstance creates it lazily with double-checked locking. filterAllInAppActivities
 * has to run first, because isMainActivity returns false while no application is stored, and
 * setTopActivity relies on it to pick the main activity. Activities are held through weak
 * references, so the getters return null once an activity has been collected.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton fed by BaseApplication: the application, the package's activities, the top, paused
 * and main activities, and the count of started activities.
 */
public class CustomActivityManager {
    private static final String TAG = "CustomActivityManager";
    private static CustomActivityManager instance;

    private Application mApplication;
    private final List<String> mInAppActivities = new ArrayList<>();
    private WeakReference<Activity> mTopActivity;
    private WeakReference<Activity> mPausedActivity;
    private WeakReference<Activity> mMainActivity;
    /**
     * Changed only by addActivityCounter and releaseActivityCounter. There is no floor, so more
     * releases than adds make it negative.
     */
    private int mActivityCounter = 0;

    public static CustomActivityManager getInstance() {
        if (instance == null) {
            synchronized (CustomActivityManager.class) {
                if (instance == null) {
                    instance = new CustomActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application and the names of the activities its package declares.
     */
    public void filterAllInAppActivities(Application application) {
        // Stored before the package lookup, so the application is kept even when the lookup
        // throws.
        mApplication = application;
        // Cleared first, so a second call does not duplicate the names.
        mInAppActivities.clear();
        try {
            ActivityInfo[] activities = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    mInAppActivities.add(info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "filterAllInAppActivities: " + e.getMessage());
        }
        TLog.d(TAG, "in-app activities: " + mInAppActivities);
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getApplicationContext() {
        return mApplication == null ? null : mApplication.getApplicationContext();
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
        // The main activity changes only when the new top activity is the launcher; any other
        // activity leaves it as it was.
        if (isMainActivity(activity)) {
            mMainActivity = new WeakReference<>(activity);
        }
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    public void setPausedActivity(Activity activity) {
        mPausedActivity = new WeakReference<>(activity);
    }

    public Activity getMainActivity() {
        return mMainActivity == null ? null : mMainActivity.get();
    }

    /**
     * The main activity is the package's launcher activity, looked up each time so that a
     * launcher declared later still counts.
     */
    public boolean isMainActivity(Activity activity) {
        if (activity == null || mApplication == null) {
            return false;
        }
        Intent launcher = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        // The class names must match exactly: with the launcher component
        // com.common.android.TestApps$MainActivity, only an instance of that class counts, not a
        // subclass.
        return launcher != null && launcher.getComponent() != null
                && launcher.getComponent().getClassName().equals(activity.getClass().getName());
    }

    public void addActivityCounter() {
        mActivityCounter++;
    }

    public void releaseActivityCounter() {
        mActivityCounter--;
    }

    public int getActivityCounter() {
        return mActivityCounter;
    }
}
