/*
 * Tests how the app's usage events reach their destinations. Events are tracked from drawer taps
 * or direct Analytics calls and held in SCFFileLocalStorage's stats array. They are pushed in
 * batches to the test server's stats, or handed to the Mixpanel library's SQLite store when that
 * module is chosen through changeEnvironment. Each test reads the server's stats from a count
 * taken at its start, so earlier entries are ignored. A last test checks that Crashlytics is
 * running and keeps caught exceptions.
 */
package com.velsazo.mijnstucommapp.analytics;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.design.widget.NavigationView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SplashActivity;
import com.velsazo.mijnstucommapp.utils.ApiHelper;
import com.velsazo.mijnstucommapp.utils.Logging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The tap loop walks this array in order. It allows at most five taps before failing, and the
     * entry after the last one tapped gives the sixth, unbatched event, so six entries are needed.
     */
    private static final int[] DRAWER = {R.string.menu_news, R.string.menu_results, R.string.menu_timetable,
            R.string.menu_event_calendar, R.string.menu_staffmembers, R.string.menu_dashboard};

    /** The events that arrived at the stand-in's stats since the given count. */
    private static List<JsonObject> statsSince(int count) {
        // Indexes from count up to the current size, so passing the size taken before an action
        // returns only what arrived after it.
        JsonArray stats = TestSupport.server().getStats();
        List<JsonObject> events = new ArrayList<>();
        for (int i = count; i < stats.size(); i++) {
            events.add(stats.get(i).getAsJsonObject());
        }
        return events;
    }

    private static String names(List<JsonObject> stats) {
        StringBuilder names = new StringBuilder();
        for (JsonObject stat : stats) {
            JsonObject event = stat.getAsJsonObject("event");
            // Each event becomes its name, then ":target" if it has a target, then "(timed)" if it
            // has a duration; a tap on News gives "buttonPressed:News".
            names.append(event.get("name").getAsString()).append(event.has("target") ? ":" + event.get("target").getAsString() : "")
                    .append(event.has("duration") ? "(timed)" : "").append(' ');
        }
        // Trimming drops the trailing space, so an empty list gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void usageIsPushedEveryFiveEventsAndWhenTheAppStops() {
        // The size before anything starts is the baseline for every later statsSince call in this
        // test.
        int before = TestSupport.server().getStats().size();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = TestSupport.waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        String token = TestSupport.signInAsStudent().getAccessToken();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = main.get().findViewById(R.id.navigation);
        TestSupport.waitFor(() -> drawer.getMenu().findItem(R.string.menu_news) != null);

        int tapped = 0;
        // Taps drawer items one at a time until the first push reaches the server; the assertion
        // fails the test if five taps have not produced one.
        while (statsSince(before).isEmpty()) {
            assertTrue("fewer than five events were tracked", tapped < DRAWER.length - 1);
            main.get().onNavigationItemSelected(drawer.getMenu().findItem(DRAWER[tapped++]));
            TestSupport.waitFor(() -> true);
        }
        List<JsonObject> batch = statsSince(before);
        // The first push carries exactly five events, and the first of them is the News tap.
        assertEquals(5, batch.size());
        assertTrue(names(batch), names(batch).startsWith("buttonPressed:News"));
        JsonObject first = batch.get(0);
        assertEquals("1.12.2", first.getAsJsonObject("app").get("version").getAsString());
        assertEquals("Hogeschool Voorbeeld", first.getAsJsonObject("app").get("institution").getAsString());
        assertEquals("[\"student\"]", first.getAsJsonObject("user").get("visibility").toString());
        assertEquals(token, first.getAsJsonObject("user").get("accessToken").getAsString());
        // A successful push leaves nothing in local storage.
        assertEquals(0, SCFFileLocalStorage.getInstance().getStatsArray().size());

        // One more event, then the app stops: what is left is sent.
        main.get().onNavigationItemSelected(drawer.getMenu().findItem(DRAWER[tapped]));
        // The sixth event stays local, since a new batch of five has not been reached.
        assertEquals(1, SCFFileLocalStorage.getInstance().getStatsArray().size());
        main.pause().stop();
        login.pause().stop();
        splash.pause().stop();
        // Stopping every activity pushes the one stored event, giving six in total on the server.
        TestSupport.waitFor(() -> SCFFileLocalStorage.getInstance().getStatsArray().size() == 0);
        assertEquals(6, statsSince(before).size());

        // The app comes back and stops again: its active time is sent.
        main.restart().resume();
        main.pause().stop();
        // Entries after the first six must be exactly the become-active event followed by a timed
        // active event.
        TestSupport.waitFor(() -> names(statsSince(before + 6)).equals("applicationDidBecomeActive applicationActive(timed)"));
    }

    @Test
    public void anEventTrackedWhileUsageIsBeingSentIsKeptForTheNextPush() {
        TestSupport.startSignedIn();
        // What LoginActivity does with the config's usage statistics module
        Context app = RuntimeEnvironment.getApplication();
        // Switches tracking to the server-bound module the way the login screen does, so events go
        // to local storage and the server.
        SCFModule velsazo = new SCFModule();
        velsazo.setName("module_velsazo_analytics");
        Analytics.getInstance().changeEnvironment(app, velsazo, ApiHelper.getTerraUrl(app.getResources()),
                ApiHelper.getTerraClientToken(app.getResources()), "test");
        int before = TestSupport.server().getStats().size();
        // "kept" is tracked right after the push starts, while "sent" is still on its way.
        Analytics.getInstance().trackEvent("sent");
        Analytics.getInstance().pushStats();
        Analytics.getInstance().trackEvent("kept");
        // Storage holds both events until the push ends. It then removes only what was sent, so
        // the size leaves 2.
        TestSupport.waitFor(() -> SCFFileLocalStorage.getInstance().getStatsArray().size() != 2);

        assertEquals("sent", names(statsSince(before)));
        JsonArray stored = SCFFileLocalStorage.getInstance().getStatsArray();
        assertEquals(1, stored.size());
        assertEquals("kept", stored.get(0).getAsJsonObject().getAsJsonObject("event").get("name").getAsString());
    }

    /** The events that the Mixpanel library keeps for sending. */
    private static String mixpanelEvents(Context context) {
        // Returns the data column of every row in the library's events table, one per line. It
        // returns an empty string when the database file or its table does not exist yet.
        File file = context.getDatabasePath("mixpanel");
        StringBuilder events = new StringBuilder();
        if (file.exists()) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
                while (rows.moveToNext()) {
                    events.append(rows.getString(0)).append('\n');
                }
            } catch (SQLiteException e) {
                // The library has made the file but not yet its table.
            }
        }
        return events.toString();
    }

    @Test
    public void withMixpanelTheAppHandsItsEventsToTheMixpanelLibrary() {
        // What VelsazoApplication and LoginActivity do when R.bool.wants_mixpanel_analytics is set
        Context app = RuntimeEnvironment.getApplication();
        // Chooses the Mixpanel module before sign-in so that the drawer tap below goes to the
        // library.
        SCFModule mixpanel = new SCFModule();
        mixpanel.setName("module_mixpanel_analytics");
        Analytics.getInstance().changeEnvironment(app, mixpanel, ApiHelper.getTerraUrl(app.getResources()),
                ApiHelper.getTerraClientToken(app.getResources()), "test");

        MainActivity main = TestSupport.startSignedIn();
        NavigationView drawer = main.findViewById(R.id.navigation);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.string.menu_news));
        // Waits until the library has stored the tap.
        TestSupport.waitFor(() -> mixpanelEvents(app).contains("\"buttonPressed\""));

        // Only buttonPressed rows are checked; other rows the library stores are skipped.
        for (String event : mixpanelEvents(app).split("\n")) {
            JsonObject data = JsonParser.parseString(event).getAsJsonObject();
            if (data.get("event").getAsString().equals("buttonPressed")) {
                JsonObject properties = data.getAsJsonObject("properties");
                assertEquals("mixpanel-test-token", properties.get("token").getAsString());
                assertEquals("News", properties.get("target").getAsString());
                assertEquals("1.12.2", properties.get("SCFAppVersion").getAsString());
                assertEquals("Hogeschool Voorbeeld", properties.get("Institution").getAsString());
            }
        }
        // With this module nothing is kept for the app's own push.
        assertEquals(0, SCFFileLocalStorage.getInstance().getStatsArray().size());
    }

    @Test
    public void crashReportingStartsWithTheAppAndKeepsCaughtExceptions() {
        // The kit is already set up by the application's start, with the app name as a key.
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), crashlytics.getCore().getKeys().get("app_name"));
        NumberFormatException caught = new NumberFormatException("7,5,1");
        Logging.logCaughtException("StudyProgress", "Couldn't format average result", caught);
        List<Throwable> kept = crashlytics.getCore().getLoggedExceptions();
        // assertSame requires the last logged exception to be the very object passed in.
        assertSame(caught, kept.get(kept.size() - 1));
    }
}
