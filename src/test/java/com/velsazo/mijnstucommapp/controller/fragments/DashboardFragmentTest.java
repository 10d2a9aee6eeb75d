/*
 * Covers the dashboard's update card and the blackboard push popup. Two tests change the store
 * version in the test server's config before signing in. The update card must then be shown, must
 * open the store page and, once closed, stay away for that version. Each such test puts "1.12.2"
 * back in a finally block so later tests start from the same config. The last test opens the main
 * screen from a notification intent and checks the popup opens the blackboard page once and is not
 * shown again.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private static void storeVersion(String version) {
        // Edits the served JSON in place at config.app_version.store; later sign-ins read the
        // changed value.
        TestSupport.server().change(data -> data.getAsJsonObject("config").getAsJsonObject("app_version").addProperty("store", version));
    }

    @Test
    public void updateCardOpensTheStoreAndStaysClosedOnceClosed() {
        storeVersion("1.13.0");
        try {
            MainActivity main = TestSupport.startSignedIn();
            Fragment dashboard = main.getSupportFragmentManager().findFragmentById(R.id.container);
            View card = dashboard.getChildFragmentManager().findFragmentByTag("updateNotificationFragment").getView();
            assertTrue(card.isShown());
            card.findViewById(R.id.cv_forced_update).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=com.velsazo.mijnstucommapp", store.getDataString());

            card.findViewById(R.id.btn_close_notification).performClick();
            // Advances the main looper by a second so work the close button posts with a delay has
            // run before the view is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(card.isShown());
            // The dismissal is stored per store version, so a newer version would show the card
            // again.
            assertTrue(SCFPreferencesLocalStorage.getInstance().hasDismissedForcedUpdateCardForVersion("1.13.0"));
            // Another screen and back: the dashboard is built again, without the card.
            main.displayView("Timetable", "menu_timetable");
            TestSupport.waitFor(() -> true);
            main.onBackPressed();
            TestSupport.waitFor(() -> true);
            Fragment again = main.getSupportFragmentManager().findFragmentById(R.id.container);
            Fragment cardAgain = again.getChildFragmentManager().findFragmentByTag("updateNotificationFragment");
            // The rebuilt dashboard may leave the card fragment out entirely or add it hidden;
            // either counts as not shown.
            assertTrue(cardAgain == null || !cardAgain.getView().isShown());
        } finally {
            storeVersion("1.12.2");
        }
    }

    @Test
    public void aStoreVersionWithFewerPartsShowsTheUpdateCard() {
        // "1.13" has one part fewer than "1.12.2"; the card showing means the version comparison
        // copes with unequal part counts.
        storeVersion("1.13");
        try {
            Fragment dashboard = TestSupport.startSignedIn().getSupportFragmentManager().findFragmentById(R.id.container);
            Fragment card = dashboard.getChildFragmentManager().findFragmentByTag("updateNotificationFragment");
            assertTrue(card != null && card.getView().isShown());
        } finally {
            storeVersion("1.12.2");
        }
    }

    @Test
    public void blackboardPopupOpensTheBlackboardOnce() {
        TestSupport.startSignedIn();
        // Notification intent with id 7 plus title and message, as a push tap would deliver.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.ACTION_OPEN_NOTIFICATION, 7).putExtra("title", "Blackboard").putExtra("message", "A new announcement");
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, push).setup();
        TestSupport.waitFor(() -> true);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blackboard", shadowOf(popup).getTitle().toString());
        assertEquals("A new announcement", shadowOf(popup).getMessage().toString());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Intent browser = shadowOf(opened.get()).getNextStartedActivity();
        assertEquals("https://example.org/blackboard", browser.getDataString());
        // Back from the browser: the announcement is not shown again.
        opened.pause().resume();
        TestSupport.waitFor(() -> true);
        // The same dialog object as before means no new popup was built on resume.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }
}
