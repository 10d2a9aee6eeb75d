/*
 * Robolectric tests of the timetable screen. Each test opens it with TestSupport.openFromDrawer,
 * finds TimetableFragment by its "Timetable" tag, and polls with TestSupport.waitFor until the ids
 * shown equal what lessonIds expects for a given week offset. shownIds reads the lesson rows out
 * of the fragment's eventAdapter. lessonIds filters the "lessons" array of TestSupport.server()'s
 * data for class ICT-1A, so both sides are compared as sets of ids. Tests that move the clock call
 * TestSupport.realClocks in a finally block, and PlaceGeocoder replaces the Geocoder only for the
 * trip-planning test.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SplashActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimetableFragmentTest {

    @Test
    public void thisWeekListsTheLessonsOfTheSubscribedClass() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");

        // Polls rather than asserting at once, because the lessons arrive after the fragment is
        // shown and an early check could see an empty list.
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
        // The title carries Joda's ISO week-of-weekyear, so on a Sunday it still names the week
        // that began the Monday before.
        assertEquals("This week, week " + DateTime.now().getWeekOfWeekyear(), main.getSupportActionBar().getTitle());
    }

    @Test
    public void aLessonLateOnSundayShowsInItsWeek() {
        // At 22:00 on Sunday, on the app's and the stand-in's clocks, lesson 901 runs from 23:30 until past midnight.
        TestSupport.setClocks(new DateTime().withDayOfWeek(7).withTime(22, 0, 0, 0));
        // The clock reset sits in finally, so a failed wait or assertion does not leave later
        // tests on the shifted time.
        try {
            MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
            TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
            TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
            // Lesson 901 runs from 23:30 Sunday to 01:00 Monday; Interval.overlaps in lessonIds
            // counts it in this week because part of it lies before next Monday 00:00, and the
            // list must show it too.
            assertTrue(shownIds(timetable).contains(901));
        } finally {
            TestSupport.realClocks();
        }
    }

    @Test
    public void nextButtonAndSwipeBackChangeTheWeek() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));

        // One click moves the list forward one week, so it must then equal lessonIds(1).
        main.findViewById(R.id.timetable_nextWeek_button).performClick();
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(1)));
        assertTrue(main.getSupportActionBar().getTitle().toString().startsWith("Next week"));

        // A finger swept right over the list goes back a week.
        View list = main.findViewById(R.id.event_list);
        // The three events form a rightward swipe: x goes 10, 150, 300 over 100 ms while y moves
        // only 10 pixels, so the gesture is mostly horizontal.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 105, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 110, 0));
        // The swipe goes back a week, so the list returns to this week's ids.
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
    }

    @Test
    public void aLessonOpensWithItsDetailsAndIsShared() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
        // Next week is used so that the check after going back can tell a kept week from a reset
        // to this week.
        main.findViewById(R.id.timetable_nextWeek_button).performClick();
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(1)));

        ExpandableListView list = main.findViewById(R.id.event_list);
        // Group 0 is the first day; child 1 is taken because child 0 of a day is the row the trip
        // test clicks for the planner.
        SCFEvent lesson = (SCFEvent) list.getExpandableListAdapter().getChild(0, 1);
        clickChild(list, 0, 1);
        // A condition that is true at once serves as a pause, so the detail fragment can be added
        // before it is looked up by its tag.
        TestSupport.waitFor(() -> true);
        EventFragment detail = (EventFragment) main.getSupportFragmentManager().findFragmentByTag("eventFragment");
        ListView rows = detail.getView().findViewById(R.id.events_view);
        // The first detail row holds the lesson's long name.
        assertEquals(lesson.getNameLong(), ((SCFDetailItem) rows.getAdapter().getItem(0)).getDetailString());
        // Its notes and description are empty, so those rows are left out.
        assertEquals(8, rows.getAdapter().getCount());

        // The menu item goes straight to the fragment; the app starts a chooser that wraps the
        // actual share intent in EXTRA_INTENT.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Course: " + lesson.getNameLong()));

        // Back on the timetable, the week that was shown is shown again, with its own lessons.
        main.onBackPressed();
        // A fixed 1.5 s of real time is waited out instead of a condition, because the list
        // already equals a valid week; a reset to this week needs time to happen before it can be
        // ruled out.
        long settled = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(lessonIds(1), shownIds(timetable));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aDaysFirstRowPlansTheTripToItsFirstLessonInTheTransportApp() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
        // Coarse location is granted and every provider is enabled with the same last-known
        // location, so the fragment finds a position whichever provider it asks; the coordinates
        // do not matter because PlaceGeocoder ignores them.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        ExpandableListView list = main.findViewById(R.id.event_list);
        // The first lesson of day 0, whose start time sets the arrival in the planner link.
        SCFEvent first = timetable.eventAdapter.getPublictransportInfo(0);

        // Without the transport app, the store is offered.
        clickChild(list, 0, 0);
        // The dialog shows while the transport app's package is not installed; its positive button
        // opens the store page.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextView skips started activities that are not ACTION_VIEW.
        assertEquals("market://details?id=nl.ns.android.activity", nextView().getDataString());

        // Registering a PackageInfo under that package name makes the package manager report it
        // installed, so the second click goes to the planner instead of the dialog.
        PackageInfo transportApp = new PackageInfo();
        transportApp.packageName = "nl.ns.android.activity";
        shadowOf(main.getPackageManager()).installPackage(transportApp);
        clickChild(list, 0, 0);
        // The from and to parts are the PlaceGeocoder addresses with spaces removed, city, postal
        // code and number run together; the arrival is 15 minutes before the first lesson in the
        // default zone, so a 09:00 start gives T08:45.
        assertEquals("nsapp://planner?from=Tilburg5038AB7&to=Breda4811AA1&arrival="
                + first.getStartDate().minusMinutes(15).withZone(DateTimeZone.getDefault()).toString("yyyy-MM-dd'T'HH:mm"), nextView().getDataString());
    }

    @Test
    public void offlineNextWeekShowsThePlaceholderNotThisWeeksLessons() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
        // A null active network makes the device look offline for the next request.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        main.findViewById(R.id.timetable_nextWeek_button).performClick();
        // The placeholder must appear instead of this week's lessons staying in the list, while
        // the title still moves on to next week.
        TestSupport.waitFor(() -> placeholder(main, R.string.placeholder_results_no_timetable_found));
        assertTrue(main.getSupportActionBar().getTitle().toString().startsWith("Next week"));
    }

    /** The next activity the app starts to view something. */
    private static Intent nextView() {
        // Each pass takes the next started activity from TestSupport until one has ACTION_VIEW, so
        // others in between are dropped.
        Intent started;
        do {
            started = TestSupport.waitForStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(started.getAction()));
        return started;
    }

    /** The device's geocoder: the campus address and the student's home. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Any name other than the asserted one fails the test, so this also checks which place the
         * app looks up as the destination.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            assertEquals("Campusweg 1, Breda", name);
            return Collections.singletonList(address("Breda", "4811 AA", "1"));
        }

        /**
         * Ignores the coordinates and always returns the same address, which becomes the from part
         * of the planner link.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(address("Tilburg", "5038 AB", "7"));
        }

        /**
         * Only locality, postal code and sub-thoroughfare are set, the three fields that appear in
         * the planner link.
         */
        private static Address address(String city, String postalCode, String number) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            address.setPostalCode(postalCode);
            address.setSubThoroughfare(number);
            return address;
        }
    }

    @Test
    public void placeholdersTellWhyNoLessonsShow() {
        // Nothing cached, and the network that the app's requests check is this test's; the app starts as the
        // user starts it, its config loaded first.
        TestSupport.signIn("newstudent", "newstudent123");
        // SplashActivity runs first so the config loads, then MainActivity is built from the
        // intent the splash started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStartedActivity()).setup();
        MainActivity first = controller.get();
        NavigationView drawer = first.findViewById(R.id.navigation);
        // The timetable item may be absent from the drawer at first, so the test waits for it
        // before selecting it.
        TestSupport.waitFor(() -> drawer.getMenu().findItem(R.string.menu_timetable) != null);
        ConnectivityManager network = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        first.onNavigationItemSelected(drawer.getMenu().findItem(R.string.menu_timetable));
        TestSupport.waitFor(() -> placeholder(first, R.string.error_no_network_available));
        // The no-network placeholder has no button, unlike the no-subscriptions placeholder below.
        assertFalse(timetableView(first).findViewById(R.id.placeholder_button).isShown());

        // Back in the app with a network: this student follows no timetable yet.
        shadowOf(network).setActiveNetworkInfo(online);
        // Pausing and resuming the activity makes the timetable load again, now online.
        controller.pause().resume();
        TestSupport.waitFor(() -> placeholder(first, R.string.placeholder_timetable_no_subscriptions));
        // The placeholder button leads to the subscription screen.
        timetableView(first).findViewById(R.id.placeholder_button).performClick();
        TestSupport.waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("subscriptionFragment") != null);

        // Two weeks ahead, the class has no lessons.
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
        TestSupport.waitFor(() -> shownIds(timetable).equals(lessonIds(0)));
        // Two clicks, each one week forward.
        main.findViewById(R.id.timetable_nextWeek_button).performClick();
        main.findViewById(R.id.timetable_nextWeek_button).performClick();
        TestSupport.waitFor(() -> placeholder(main, R.string.placeholder_results_no_timetable_found));
    }

    /**
     * Returns null while the fragment is not added, so polling callers can run before the screen
     * exists.
     */
    private static View timetableView(MainActivity main) {
        Fragment timetable = main.getSupportFragmentManager().findFragmentByTag("Timetable");
        return timetable == null ? null : timetable.getView();
    }

    /** Whether the timetable shows its placeholder with this text. */
    private static boolean placeholder(MainActivity main, int text) {
        // Every step tolerates null because waitFor calls this before the view or its placeholder
        // exists; the text is compared with the resource string, so a different placeholder does
        // not match.
        View view = timetableView(main);
        TextView placeholder = view == null ? null : view.findViewById(R.id.placeholder_text);
        return placeholder != null && placeholder.isShown() && placeholder.getText().toString().equals(main.getString(text));
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // performItemClick takes a position in the flattened list of groups and children, so the
        // group and child are packed and converted first; the child id comes from the adapter as a
        // real click would give.
        long packed = ExpandableListView.getPackedPositionForChild(group, child);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, list.getExpandableListAdapter().getChildId(group, child));
    }

    /** The ids of the lessons in the list, the public transport rows left out. */
    static Set<Integer> shownIds(TimetableFragment timetable) {
        // Ordered, so failure messages list ids in order; set equality ignores order either way.
        Set<Integer> ids = new TreeSet<>();
        ExpandableListAdapter adapter = timetable.eventAdapter;
        for (int day = 0; day < adapter.getGroupCount(); day++) {
            for (int row = 0; row < adapter.getChildrenCount(day); row++) {
                // Rows of child type 0 are lessons; other types, such as the public transport row,
                // are skipped.
                if (timetable.eventAdapter.getChildType(day, row) == 0) {
                    ids.add(((SCFEvent) adapter.getChild(day, row)).getId());
                }
            }
        }
        return ids;
    }

    /**
     * The stand-in's lessons of class ICT-1A in the week this many weeks from now; lessons 900 and 901 lie minutes
     * from now (from 10 minutes ago for 90 minutes, and from 90 to 180 minutes from now), so near midnight on Sunday
     * they may lie in the next week, or in two weeks.
     */
    static Set<Integer> lessonIds(int weeks) {
        Set<Integer> ids = new TreeSet<>();
        // Monday 00:00 of the current ISO week, moved by the offset; the interval runs to the next
        // Monday, end excluded.
        DateTime monday = DateTime.now().withDayOfWeek(1).withTimeAtStartOfDay().plusWeeks(weeks);
        Interval week = new Interval(monday, monday.plusWeeks(1));
        for (JsonElement element : TestSupport.server().getData().getAsJsonArray("lessons")) {
            JsonObject lesson = element.getAsJsonObject();
            int id = lesson.get("id").getAsInt();
            // The class test is a text match on the quoted name in the student_sets JSON. Ids from
            // 900 are timed lessons placed by overlap with the week; lower ids carry their week in
            // the last two digits, 50 for this week and 51 for next, so 250 counts for week 0 and
            // 251 for week 1.
            if (lesson.get("student_sets").toString().contains("\"ICT-1A\"") && (id >= 900 ? week.overlaps(new Interval(fromNow(lesson, "start_date"), fromNow(lesson, "end_date"))) : id % 100 == 50 + weeks)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A lesson's date given in minutes from now, as "@-10m". */
    private static DateTime fromNow(JsonObject lesson, String date) {
        // Strips the @ and m characters and parses the rest, so "@-10m" gives -10 minutes and
        // "@90m" gives 90; any other format throws NumberFormatException.
        return DateTime.now().plusMinutes(Integer.parseInt(lesson.get(date).getAsString().replaceAll("[@m]", "")));
    }
}
