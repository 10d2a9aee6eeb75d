/*
 * Checks that ActivityLifecycleHandler folds per-activity callbacks into app-wide events. It is
 * registered on the Robolectric application and reports to a listener that records each event name
 * in order. Two plain activities overlap while one hands over to the other. The first activity's
 * setup gives started and resumed, the hand-over gives paused then resumed, and only the last
 * activity's stop gives stopped.
 */
package com.velsazo.mijnstucommapp.handlers;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleHandlerTest {

    @Test
    public void theAppStartsWithItsFirstActivityAndStopsWithItsLast() {
        final List<String> events = new ArrayList<>();
        // Registered before any activity is built, so that the first start is seen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(new ActivityLifecycleHandler.LifecycleListener() {
            @Override
            public void onApplicationPaused() {
                events.add("paused");
            }

            @Override
            public void onApplicationStopped() {
                events.add("stopped");
            }

            @Override
            public void onApplicationResumed() {
                events.add("resumed");
            }

            @Override
            public void onApplicationStarted() {
                events.add("started");
            }
        }));

        // One activity opens the next, as the splash opens the login screen, then the last one closes.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        // Setting up the second activity resumes it without a new started event, because the first
        // is still started.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the first while the second is shown must add no event.
        first.stop();
        second.pause().stop();

        assertEquals(Arrays.asList("started", "resumed", "paused", "resumed", "paused", "stopped"), events);
    }
}
