package com.velsazo.mijnstucommapp;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFDialogs;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The host's part: each test is a fresh start of the app. Robolectric uses this class (its name is
 * "Test" + the manifest's application) and gives each test a new application, prefs and files, but
 * the app's singletons would keep the first test's context and prefs; they are dropped here, before
 * VelsazoApplication sets them up again. After a test, the requests still on their way are answered while
 * this test's app is alive, so that no answer reaches the next test.
 */
public class TestVelsazoApplication extends VelsazoApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        for (Class<?> type : new Class<?>[]{SCFExplorerApi.class, SCFTerraApi.class, SCFFileLocalStorage.class,
                SCFPreferencesLocalStorage.class, SCFConfigHandler.class, EnvironmentUtils.class, Analytics.class, SCFDialogs.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestSupport.settle(System.currentTimeMillis() + 5000);
    }
}
