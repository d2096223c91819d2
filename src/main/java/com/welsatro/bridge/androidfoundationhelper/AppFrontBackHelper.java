/*
 * Tells a listener when the whole app moves between foreground and background by counting activity
 * starts against stops in lifecycle callbacks registered on the Unity activity's Application.
 * onFront fires when the count climbs back to one, and onBack when it falls to zero. unRegister
 * removes the same callback object that register added, and the count lives inside that object, so
 * it survives until the helper is discarded.
 */
package com.welsatro.bridge.androidfoundationhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Tracks whether the app goes to the foreground or background.
 * Call register to start listening.
 */
public class AppFrontBackHelper {

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    /**
     * Read on every start and stop; while it is null the count still changes but no notification
     * is sent.
     */
    private OnAppStatusListener mOnAppStatusListener;

    public void register(OnAppStatusListener onAppStatusListener) {
        Log.e("AppFrontBackHelper","android register");
        this.mOnAppStatusListener = onAppStatusListener;
        UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unRegister() {
        UnityPlayer.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // starts at 1 for the activity already running when register is called
        private int activityStartCount = 1;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: with one visible activity the count is 1; pressing home stops it, 0,
            // onBack; returning starts it, 1, onFront; opening a second activity makes 2 and fires
            // nothing.
            activityStartCount++;
            Log.e("AppFrontBackHelper","android onActivityStarted "+activityStartCount);
            if (activityStartCount==1&& mOnAppStatusListener != null) mOnAppStatusListener.onFront();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount--;
            Log.e("AppFrontBackHelper","android onActivityStopped "+activityStartCount);
            if (activityStartCount ==0&& mOnAppStatusListener != null)
                mOnAppStatusListener.onBack();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
