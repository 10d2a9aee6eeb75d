package com.velsazo.mijnstucommapp.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Turns the callbacks of single activities into application-wide events by counting the started
 * and resumed activities. The app counts as started when the first activity starts and as stopped
 * when the last one stops; moving from one activity to the next fires neither, because the new
 * activity starts before the old one stops. Resumed and paused are counted the same way, but those
 * do fire on such a move, since the old activity pauses before the new one resumes.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private final LifecycleListener listener;
    private int started;
    private int resumed;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            listener.onApplicationStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumed++ == 0) {
            listener.onApplicationResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (--resumed == 0) {
            listener.onApplicationPaused();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            listener.onApplicationStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Receives the application-wide lifecycle events.
     */
    public interface LifecycleListener {
        void onApplicationPaused();

        void onApplicationStopped();

        void onApplicationResumed();

        void onApplicationStarted();
    }
}
