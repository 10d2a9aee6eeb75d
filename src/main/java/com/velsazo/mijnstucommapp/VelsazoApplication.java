/*
 * Sets up process-wide services when the app starts: date handling, the local storage and
 * configuration singletons, two API clients, analytics and crash reporting. It then registers
 * itself for app-level lifecycle events. Those events drive analytics: a start records an event
 * and starts an "applicationActive" timer, and a stop ends that timer and pushes the collected
 * stats. The application context is kept in a static field for code that has no Context of its
 * own.
 */
package com.velsazo.mijnstucommapp;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.handlers.ActivityLifecycleHandler;
import com.velsazo.mijnstucommapp.utils.ApiHelper;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

public class VelsazoApplication extends MultiDexApplication implements ActivityLifecycleHandler.LifecycleListener {

    /**
     * Set in onCreate, so both static getters return null before then.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        Resources resources = getResources();
        context = getApplicationContext();

        JodaTimeAndroid.init(this);
        SCFFileLocalStorage.setInstanceWithContext(this);
        // The config handler must be set up before setupTracking runs, because that method may
        // read a module from SCFConfigHandler.
        SCFConfigHandler.setInstanceWithContext(this);
        SCFPreferencesLocalStorage.setInstanceWithContext(this);

        // Lets AppCompat inflate vector drawables from resources on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // initialize the explorer api
        SCFExplorerApi.setInstanceWithContext(
                this,
                ApiHelper.getExplorerUrl(resources),
                ApiHelper.getExplorerClientToken(resources)
        );

        // initialize the terra api
        SCFTerraApi.setInstanceWithContext(
                this,
                ApiHelper.getTerraUrl(resources),
                ApiHelper.getTerraClientToken(resources)
        );

        // Runs after the Terra API setup and passes the same Terra URL and client token from
        // resources to Analytics.
        setupTracking();

        // Initialize Crashlytics, always enabled.
        Fabric.with(
                new Fabric.Builder(this)
                        .kits(new Crashlytics.Builder().core(
                                new CrashlyticsCore.Builder()
                                        .disabled(false)
                                        .build()
                                ).build()
                        )
                        .appIdentifier("com.velsazo.studentsapp")
                        .build()
        );
        // Attaches the app name to crash reports as a custom key. This call comes after Fabric is
        // initialized above.
        Crashlytics.setString("app_name", getResources().getString(R.string.app_name));

        // for tracking application lifecycle
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Sets up analytics tracking for the current environment.
     */
    private void setupTracking() {
        SCFModule module;
        // A boolean resource selects the analytics module. When it is true, a bare module with the
        // Mixpanel name is built; when it is false, the velsazo module is looked up in the loaded
        // config.
        if (getResources().getBoolean(R.bool.wants_mixpanel_analytics)) {
            module = new SCFModule();
            module.setName("module_mixpanel_analytics");
        } else {
            module = SCFConfigHandler.getInstance().getModule("module_velsazo_analytics");
        }

        Resources resources = getResources();
        EnvironmentUtils envUtils = EnvironmentUtils.getInstance(resources);
        // The environment name is passed to Analytics together with the Terra URL and client
        // token.
        String envName = SCFUtils.getEnvironmentName(envUtils.getEnvironment());

        Analytics.setInstanceWithActivity(
                this,
                module,
                ApiHelper.getTerraUrl(resources),
                ApiHelper.getTerraClientToken(resources),
                envName
        );
    }

    @Override
    public void onApplicationPaused() {
    }

    @Override
    public void onApplicationStopped() {
        // Pairs with the timeStart call in onApplicationStarted, and stops the timer before
        // pushStats runs.
        Analytics.getInstance().timeStop("applicationActive");
        Analytics.getInstance().pushStats();
    }

    @Override
    public void onApplicationResumed() {
    }

    @Override
    public void onApplicationStarted() {
        Analytics.getInstance().trackEvent("applicationDidBecomeActive");
        Analytics.getInstance().timeStart("applicationActive");
    }

    /**
     * Returns the same field as getContext.
     */
    public static Context getAppContext() {
        return context;
    }
}
