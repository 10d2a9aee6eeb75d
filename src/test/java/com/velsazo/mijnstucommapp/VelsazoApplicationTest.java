/*
 * Checks a start with no stored config. The first menu module comes from the local config, the
 * Crashlytics key "app_name" holds the app's name string, and the build's version name is
 * reported. All three are read through the app's singletons once Robolectric has created the
 * application.
 */
package com.velsazo.mijnstucommapp;

import com.crashlytics.android.Crashlytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.PackageInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VelsazoApplicationTest {

    @Test
    public void withNoConfigStoredTheAppStartsOnItsLocalConfigWithCrashReportingAndItsVersion() {
        VelsazoApplication app = (VelsazoApplication) RuntimeEnvironment.getApplication();

        assertEquals("menu_dashboard", SCFConfigHandler.getInstance().getMenu().getModules()[0].getName());
        assertEquals(app.getString(R.string.app_name), Fabric.getKit(Crashlytics.class).getCore().getKeys().get("app_name"));
        assertEquals("1.12.2", PackageInfoUtil.getBuildConfigVersionName());
    }
}
