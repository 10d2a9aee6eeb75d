/*
 * A single Robolectric test that walks from the drawer to the settings and then to the
 * notification settings. It switches "New grades" off, waits until the server data records the
 * setting as disabled, and reopens the screen with system notifications turned off. There it
 * checks that the switch loads as off and that the notifications-disabled banner shows. find
 * searches the preference tree for a title, and setting reads a device's setting from the server
 * data.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void switchingASettingOffIsKeptByTheServer() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_settings);
        // The stored device id stays -1 until the device is registered. The test needs the real id
        // to find the device's settings on the server.
        TestSupport.waitFor(() -> SCFPreferencesLocalStorage.getInstance().getDeviceId() != -1);
        int device = SCFPreferencesLocalStorage.getInstance().getDeviceId();
        SettingsActivity settings = TestSupport.launch(shadowOf(main).getNextStartedActivity());
        Preference open = find(((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container)).getPreferenceScreen(),
                settings.getString(R.string.settings_notifications));
        // The click listener is called directly because there is no real list to tap.
        open.getOnPreferenceClickListener().onPreferenceClick(open);
        Intent intent = shadowOf(settings).getNextStartedActivity();

        NotificationSettingsActivity screen = TestSupport.launch(intent);
        SwitchPreference grades = waitForSwitch(screen, "New grades");
        assertTrue(grades.isChecked());
        // This follows the Preference contract: the new value is applied only if the change
        // listener accepts it by returning true.
        if (grades.getOnPreferenceChangeListener().onPreferenceChange(grades, false)) {
            grades.setChecked(false);
        }
        // Waits until the setting with id 2 for this device has "enabled" false in the server
        // data.
        TestSupport.waitFor(() -> !setting(device, 2).get("enabled").getAsBoolean());

        // Notifications are disabled at system level through the shadow NotificationManager before
        // the same intent is launched again.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        NotificationSettingsActivity reloaded = TestSupport.launch(intent);
        assertFalse(waitForSwitch(reloaded, "New grades").isChecked());
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.rl_notifications_disabled).getVisibility());
    }

    private static SwitchPreference waitForSwitch(NotificationSettingsActivity screen, String title) {
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.container);
        TestSupport.waitFor(() -> find(fragment.getPreferenceScreen(), title) != null);
        return (SwitchPreference) find(fragment.getPreferenceScreen(), title);
    }

    /**
     * Depth-first search that returns the first preference whose title, turned into a string,
     * equals the given title, or null if none matches. Nested groups are searched in place, and on
     * a match the group is searched a second time to return the result.
     */
    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            if (preference instanceof PreferenceGroup && find((PreferenceGroup) preference, title) != null) {
                return find((PreferenceGroup) preference, title);
            }
        }
        return null;
    }

    /**
     * Looks only at the first entry of "people". It throws an AssertionError if the device or the
     * setting id is missing, so a failed lookup fails the test.
     */
    private static JsonObject setting(int device, int id) {
        for (JsonElement each : TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices")) {
            if (each.getAsJsonObject().get("id").getAsInt() == device) {
                for (JsonElement setting : each.getAsJsonObject().getAsJsonArray("notification_settings")) {
                    if (setting.getAsJsonObject().get("id").getAsInt() == id) {
                        return setting.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no setting " + id + " for device " + device);
    }
}
