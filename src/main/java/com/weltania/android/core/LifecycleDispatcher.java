/*
 * Keeps one process-wide record of the app's activities and fans lifecycle events out to
 * registered listeners. Registered by getCurrentActivity as the Application's callback object, it
 * sets the current activity on create, start and resume. It also keeps a deduplicated list of live
 * activities for finishAll and forwards each event to every listener in registration order.
 * Result, permission and configuration events arrive only when another class calls these methods
 * directly. getCurrentActivity bootstraps this whole arrangement the first time no activity is
 * known.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleDispatcher implements BRLifecycleListener {

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static LifecycleDispatcher instance = new LifecycleDispatcher();

    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    /**
     * 获取当前的Activity
     */
    public static Activity getCurrentActivity() {
        // When no activity is tracked yet, the top activity gets replayed created, started and
        // resumed events before this dispatcher registers for future callbacks. The replay lets
        // listeners see it as started. If the top activity is null, the replay still runs and then
        // requireNonNull throws NullPointerException.
        if (BRUtils.isEmpty(getInstance().activity)) {
            Activity topActivity = BRUtils.getTopActivity();

            getInstance().onActivityCreated(topActivity, new Bundle());
            getInstance().onActivityStarted(topActivity);
            getInstance().onActivityResumed(topActivity);
            Objects.requireNonNull(topActivity).getApplication().registerActivityLifecycleCallbacks(getInstance());
        }

        // Returns the cached activity when one is known, even if it has since been paused, stopped
        // or destroyed, because only create, start and resume change it.
        return getInstance().activity;
    }

    private LifecycleDispatcher() {
    }

    /**
     * Copy-on-write lists let finishAll and the dispatch loops iterate over a snapshot, so a
     * destroy callback removing an activity, or a listener removing itself mid-dispatch, causes no
     * ConcurrentModificationException.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private Activity activity;

    /**
     * 结束Activity列表中的全部Activity
     */
    public void finishAll() {
        // finish() only requests destruction; each activity leaves the list later in
        // onActivityDestroyed, not here.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public final void addListener(BRLifecycleListener listener) {
        // Skips listeners that BRUtils.isNotEmpty rejects and any already present by equals, so
        // adding the same listener twice still delivers each event once.
        if (BRUtils.isNotEmpty(listener) && !listeners.contains(listener)) listeners.add(listener);
    }

    public final void removeListener(BRLifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("%s: %s", activity, savedInstanceState);

        // Set before the listeners run, so a listener calling getCurrentActivity sees the activity
        // being created.
        this.activity = activity;

        // The contains check keeps each activity in the list once, even if created is reported for
        // it more than once, so finishAll calls finish on it only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }

        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("%s", activity);

        this.activity = activity;

        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("%s", activity);

        this.activity = activity;

        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("%s", activity);

        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("%s", activity);

        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("%s: %s", activity, outState);

        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("%s", activity);
        // Removed before listeners are notified, so a listener calling finishAll from here does
        // not finish this activity again; the current activity field is left as it was.
        activities.remove(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    /**
     * These are not lifecycle framework callbacks; listeners get them only when forwarded, as
     * WeltaNiaApi does for results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }

    /**
     * Empty implementations of every callback, so a listener can extend this and override only the
     * events it needs.
     */
    public static class NoOpLifecycleListener implements BRLifecycleListener {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {}

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

        @Override
        public void onConfiguration(Configuration newConfig) {}
    }
}
