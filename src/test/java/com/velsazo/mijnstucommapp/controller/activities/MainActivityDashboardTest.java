/*
 * Tests the main screen's dashboard over time: the time-zone warning dialog, reloading after the
 * connection returns, and the periodic refresh. The latter two tests add a news item to the
 * server's data, then remove it in a finally block, and wait for its title on the dashboard. Their
 * reload checks pass only when the dashboard has fetched the data again.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.services.BroadcastReceiverService;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDashboardTest {

    /** Adds a news item that is newer than all others to the server, and takes it away again. */
    private static void latestNews(boolean add) {
        // Copies the first item and gives it id 99, a new title and a publish date. Removal takes
        // the last item, which is the added one if nothing else was appended.
        TestSupport.server().change(data -> {
            JsonArray news = data.getAsJsonArray("news");
            if (add) {
                JsonObject item = news.get(0).getAsJsonObject().deepCopy();
                item.addProperty("id", 99);
                item.addProperty("title", "Just published");
                item.addProperty("date_published", "@-1m");
                news.add(item);
            } else {
                news.remove(news.size() - 1);
            }
        });
    }

    /**
     * Looks for the text among the texts TestSupport.shownTexts collects inside the dashboard
     * container.
     */
    private static boolean dashboardShows(MainActivity main, String text) {
        return TestSupport.shownTexts(main.findViewById(R.id.dashboard_container)).contains(text);
    }

    @Test
    public void timeZoneWarningShowsOnStartAndOnceAfterALanguageChange() {
        // The device's zone is saved so it can be restored, because the test changes the JVM-wide
        // default.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TestSupport.startSignedIn();
            ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
            Fragment warning = opened.get().getFragmentManager().findFragmentByTag("dialog");
            // The dialog's arguments hold its title and a description that names the new zone.
            assertEquals("Different time zone", warning.getArguments().getString("title"));
            assertTrue(warning.getArguments().getString("description").contains("America/New_York"));
            ((DialogFragment) warning).dismiss();

            // The service is created before the locale broadcast is sent.
            Robolectric.buildService(BroadcastReceiverService.class).create();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            TestSupport.waitFor(() -> true);
            // After the locale change, the next resume shows the warning again. After it is
            // dismissed, a further resume shows none, so it appears once.
            opened.pause().resume();
            TestSupport.waitFor(() -> true);
            warning = opened.get().getFragmentManager().findFragmentByTag("dialog");
            assertTrue(warning.isAdded());
            ((DialogFragment) warning).dismiss();
            TestSupport.waitFor(() -> true);
            opened.pause().resume();
            TestSupport.waitFor(() -> true);
            assertNull(opened.get().getFragmentManager().findFragmentByTag("dialog"));
        } finally {
            TimeZone.setDefault(device);
            // Joda-Time keeps its own default zone, so that is restored separately.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(device));
        }
    }

    @Test
    public void lostConnectionShowsASnackbarAndItsReturnReloadsTheDashboard() {
        MainActivity main = TestSupport.startSignedIn();
        TestSupport.waitFor(() -> dashboardShows(main, "New study centre opens"));
        latestNews(true);
        try {
            // A broadcast with EXTRA_NO_CONNECTIVITY set to true marks the network as lost.
            Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
            main.sendBroadcast(lost);
            // The no-network text is searched in the whole window, not only the dashboard.
            TestSupport.waitFor(() -> TestSupport.shownTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_no_network_available)));
            // A connected Wi-Fi network is reported as the returning connection.
            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
            TestSupport.waitFor(() -> dashboardShows(main, "Just published"));
        } finally {
            // Removes the added item so the server's news are as before.
            latestNews(false);
        }
    }

    @Test
    public void openDashboardRefreshesItselfAfterTheInterval() {
        MainActivity main = TestSupport.startSignedIn();
        TestSupport.waitFor(() -> dashboardShows(main, "New study centre opens"));
        latestNews(true);
        try {
            // 29 minutes pass without the new item appearing, and one more minute brings it, so
            // the refresh interval is more than 29 and at most 30 minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            TestSupport.waitFor(() -> true);
            assertFalse(dashboardShows(main, "Just published"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            TestSupport.waitFor(() -> dashboardShows(main, "Just published"));
        } finally {
            latestNews(false);
        }
    }
}
