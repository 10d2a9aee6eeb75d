/*
 * Robolectric tests for the app start. They check that SplashActivity loads the remote config,
 * routes to the login or to the main screen depending on whether a user is signed in, recovers
 * through its retry button after a refused first start, and creates the default notification
 * channel. The @Before step makes sure the server is set up before each launch.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void startServer() {
        TestSupport.server();
    }

    /**
     * Launches the splash and returns the class name of the first activity it starts.
     */
    private String launchAndRoute() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return TestSupport.waitForStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRemoteConfigIsLoadedAtLaunch() {
        // Before the launch the config has not been loaded, so the module lookup returns null.
        assertNull(SCFConfigHandler.getInstance().getModule("module_timetable"));

        launchAndRoute();

        assertNotNull(SCFConfigHandler.getInstance().getModule("module_timetable"));
        assertEquals("Hogeschool Voorbeeld", SCFConfigHandler.getInstance().getSettings().getClientName());
    }

    @Test
    public void withoutATokenTheLoginOpensAndWithOneTheMainScreen() {
        assertEquals(LoginActivity.class.getName(), launchAndRoute());

        // With a signed-in student, the same launch now routes to MainActivity instead of the
        // login.
        TestSupport.signInAsStudent();

        assertEquals(MainActivity.class.getName(), launchAndRoute());
    }

    @Test
    public void aRetryAfterTheServerRefusedTheFirstStartGoesOnToTheLogin() {
        // The original "client_tokens" object is kept so the finally block can put it back.
        JsonObject tokens = TestSupport.server().getData().getAsJsonObject("client_tokens");
        // An empty "terra" array in the tokens makes the server refuse the first start, which
        // shows the "overlay" dialog.
        TestSupport.server().change(data -> data.getAsJsonObject("client_tokens").add("terra", new JsonArray()));
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> splash.getFragmentManager().findFragmentByTag("overlay") != null);
        } finally {
            TestSupport.server().change(data -> data.add("client_tokens", tokens));
        }
        DialogFragment noConfig = (DialogFragment) splash.getFragmentManager().findFragmentByTag("overlay");
        // Back dismisses this overlay, and the dismissed fragment then has no dialog. The splash's
        // own retry button stays available underneath.
        noConfig.getDialog().onBackPressed();
        TestSupport.waitFor(() -> true);
        assertNull(noConfig.getDialog());

        splash.findViewById(R.id.try_again_button).performClick();

        assertEquals(LoginActivity.class.getName(), TestSupport.waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationChannelIsCreated() {
        // Only create() runs, so the channel is made during onCreate, before any routing.
        Robolectric.buildActivity(SplashActivity.class).create();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id)));
    }
}
