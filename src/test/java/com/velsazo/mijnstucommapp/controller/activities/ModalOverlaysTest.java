/*
 * Tests for the blocking dialogs on the splash and main screens: the forced update, no internet
 * and no config. Most tests change the server data through TestSupport.server().change and restore
 * it in a finally block, so later tests see the original value. Dialogs are looked up by fragment
 * tag. The overlay helper waits until the tagged fragment exists and then returns it.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModalOverlaysTest {

    private static void minimumVersion(String version) {
        // Sets config.app_version.minimum in the server data. Each test that raises it sets
        // "1.0.0" back in finally.
        TestSupport.server().change(data -> data.getAsJsonObject("config").getAsJsonObject("app_version").addProperty("minimum", version));
    }

    /** The overlay that the splash shows under the tag, once it shows it. */
    private static DialogFragment overlay(SplashActivity splash, String tag) {
        // The overlay only appears after the splash has fetched and checked the config, so the
        // helper waits for it.
        TestSupport.waitFor(() -> splash.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) splash.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void minimumVersionAboveTheAppsStopsTheStartAtTheForcedUpdate() {
        minimumVersion("1.13.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            DialogFragment update = overlay(splash, "forcedUpdateOverlay");
            assertFalse(update.isCancelable());
            assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
            // The install button starts a view intent for the app's store details page, built from
            // its package name.
            update.getDialog().findViewById(R.id.btn_install_update).performClick();
            Intent store = shadowOf(splash.getApplication()).getNextStartedActivity();
            assertEquals("http://play.google.com/store/apps/details?id=com.velsazo.mijnstucommapp", store.getDataString());
        } finally {
            minimumVersion("1.0.0");
        }
    }

    @Test
    public void aMinimumVersionWithFewerPartsAlsoStopsTheStart() {
        // A two-part version such as "1.13" is compared as well, so a missing patch number does
        // not let an older app through.
        minimumVersion("1.13");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertFalse(overlay(splash, "forcedUpdateOverlay").isCancelable());
        } finally {
            minimumVersion("1.0.0");
        }
    }

    @Test
    public void theForcedUpdatesButtonSaysInstallUpdate() {
        minimumVersion("1.13.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Button install = overlay(splash, "forcedUpdateOverlay").getDialog().findViewById(R.id.btn_install_update);
            assertEquals("Install update", install.getText().toString());
        } finally {
            minimumVersion("1.0.0");
        }
    }

    @Test
    public void minimumVersionRaisedWhileRunningShowsTheForcedUpdateOnTheDashboard() {
        TestSupport.startSignedIn();
        minimumVersion("1.13.0");
        try {
            // The app comes back later: the main screen fetches the config again, and the dashboard checks it when it is built.
            SCFPreferencesLocalStorage.getInstance().storeDate("config", new Date(0));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits until the config fetched again has been handled and now calls for a forced
            // update.
            TestSupport.waitFor(() -> SCFConfigHandler.getInstance().doesAppRequireForcedUpdate());
            // Opening the timetable and then pressing back rebuilds the dashboard, which is where
            // the forced update check runs.
            main.displayView("Timetable", "menu_timetable");
            TestSupport.waitFor(() -> true);
            main.onBackPressed();
            TestSupport.waitFor(() -> true);
            assertFalse(((DialogFragment) main.getFragmentManager().findFragmentByTag("forcedUpdateOverlay")).isCancelable());
        } finally {
            minimumVersion("1.0.0");
        }
    }

    @Test
    public void offlineStartShowsNoInternetUntilTheConnectionReturns() {
        // Called only to make sure the server exists before the splash starts; its return value is
        // unused.
        TestSupport.server();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment noInternet = overlay(splash, "overlay");
        // shownTexts gathers the texts under the dialog's decor view, so the check does not depend
        // on which view holds the message.
        assertTrue(TestSupport.shownTexts(noInternet.getDialog().getWindow().getDecorView()).contains(splash.getString(R.string.error_no_network_available)));

        network.setActiveNetworkInfo(online);
        // The connectivity broadcast makes the splash check the network again. It then goes on to
        // the login, and the dismissed overlay has no dialog left.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent next = TestSupport.waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(noInternet.getDialog());
    }

    @Test
    public void onlineStartWithoutAConfigShowsNoConfig() {
        // A one-element array lets the lambda keep the removed config, because a lambda can only
        // capture effectively final locals.
        JsonElement[] config = new JsonElement[1];
        TestSupport.server().change(data -> config[0] = data.remove("config"));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            DialogFragment noConfig = overlay(splash, "overlay");
            assertTrue(TestSupport.shownTexts(noConfig.getDialog().getWindow().getDecorView()).contains(splash.getString(R.string.error_occurred)));
            // Without a config the start stops at the overlay, and no next screen is started.
            assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
        } finally {
            TestSupport.server().change(data -> data.add("config", config[0]));
        }
    }
}
