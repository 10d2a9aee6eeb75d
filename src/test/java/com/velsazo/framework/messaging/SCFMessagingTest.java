/*
 * Checks that server status messages appear as a dialog fragment tagged "status_dialog". The login
 * screen shows its message, and the main screen after login shows its own. Moving to another
 * screen and going back does not show it again. The app starts at SplashActivity, and each
 * activity it asks for is launched as the system would.
 */
package com.velsazo.framework.messaging;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCFMessagingTest {

    /** The title of the server message that the activity shows, once it shows one. */
    private static String shownMessage(Activity activity) {
        // Waits until the dialog is attached, reads its title argument and dismisses it. It then
        // runs the looper once more so the dismissal has taken effect before the caller continues.
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("status_dialog") != null);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("status_dialog");
        String title = dialog.getArguments().getString("title");
        ((android.app.DialogFragment) dialog).dismiss();
        TestSupport.waitFor(() -> true);
        return title;
    }

    @Test
    public void loginScreenShowsTheLoginMessageAndTheDashboardItsOwnOnce() {
        TestSupport.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = TestSupport.launch(TestSupport.waitForStartedActivity());
        // Moves the main looper's clock on by one second, so work posted with a delay of up to a
        // second has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Maintenance", shownMessage(login));

        login.findViewById(R.id.button_login).performClick();
        MainActivity main = TestSupport.launch(TestSupport.waitForStartedActivity());
        assertEquals("Exam week", shownMessage(main));
        // Other screens that check within half an hour show it no more.
        main.displayView("Timetable", "menu_timetable");
        TestSupport.waitFor(() -> true);
        main.onBackPressed();
        TestSupport.waitFor(() -> true);
        // No dialog after going back: the message already shown is not repeated.
        assertNull(main.getFragmentManager().findFragmentByTag("status_dialog"));
    }
}
