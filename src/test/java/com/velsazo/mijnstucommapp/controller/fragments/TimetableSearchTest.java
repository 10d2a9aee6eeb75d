/*
 * Robolectric tests of the timetable search. openSearch reaches the search screen through the
 * timetable's search menu item, and type sets the query and advances the main looper past the
 * typing delay. The tests then poll the results list or the results fragment with
 * TestSupport.waitFor. For the student's own timetable they reuse TimetableFragmentTest.lessonIds
 * and shownIds. The subscription test undoes its change through unsubscribe, and the week-number
 * test resets the clocks, each in a finally block, so other tests start from the student's own
 * timetable and real time.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimetableSearchTest {

    @Test
    public void searchFindsTimetablesOfTheChosenTypeFromTwoCharactersOn() {
        MainActivity main = openSearch();
        Spinner types = main.findViewById(R.id.search_type_spinner);
        // Item 0 of the type spinner, the one selected at first, is the class search.
        assertEquals("Class", types.getAdapter().getItem(0));
        EditText query = main.findViewById(R.id.search_text);
        ListView results = main.findViewById(R.id.search_results);

        // A one-character query gives no results, while two characters do.
        type(query, "1");
        TestSupport.waitFor(() -> true);
        assertEquals(0, results.getCount());

        type(query, "1A");
        TestSupport.waitFor(() -> names(results).equals(set("ICT-1A")));

        // Selecting another type empties the list before the new query is typed.
        types.setSelection(1);
        TestSupport.waitFor(() -> results.getCount() == 0);
        type(query, "Ja");
        TestSupport.waitFor(() -> names(results).equals(set("J. Jansen")));
    }

    @Test
    public void aFoundTimetableShowsByWeekAndIsSubscribedTo() {
        MainActivity main = openSearch();
        ((Spinner) main.findViewById(R.id.search_type_spinner)).setSelection(1);
        TestSupport.waitFor(() -> true);
        // Type 1 is selected, as in the first test, before a two-character query that matches one
        // entry.
        type(main.findViewById(R.id.search_text), "Vr");
        ListView results = main.findViewById(R.id.search_results);
        TestSupport.waitFor(() -> results.getCount() == 1);
        // A null view is enough to open the single result at position 0.
        results.performItemClick(null, 0, 0);

        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSearchResultsFragment") != null);
        TimetableSearchResultsFragment found = (TimetableSearchResultsFragment) main.getSupportFragmentManager().findFragmentByTag("timeTableSearchResultsFragment");
        // Results are compared by id; the lowest two digits give the week, 50 for this week and 51
        // for next, as in lessonIds.
        TestSupport.waitFor(() -> ids(found).equals(set(250, 450, 650, 850)));
        found.getView().findViewById(R.id.timetable_nextWeek_button).performClick();
        TestSupport.waitFor(() -> ids(found).equals(set(251, 451, 651, 851)));

        try {
            // The add action asks for confirmation in a dialog fragment tagged "dialog" on the
            // platform fragment manager, not the support one.
            shadowOf(main).clickMenuItem(R.id.action_add);
            TestSupport.waitFor(() -> true);
            DialogFragment confirm = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
            confirm.getDialog().findViewById(R.id.btn_dialog_positive).performClick();
            // The results fragment closes once the subscription is added; the server data then
            // lists it for the first person.
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSearchResultsFragment") == null);
            assertTrue(TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject()
                    .getAsJsonArray("subscriptions").toString().contains("\"teacher-devries\""));

            // Back on the timetable, the teacher's lessons are there too.
            main.onBackPressed();
            TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
            // lessonIds returns a new set, so adding 850, the teacher's lesson this week, changes
            // no one else's copy.
            Set<Integer> both = TimetableFragmentTest.lessonIds(0);
            both.add(850);
            TestSupport.waitFor(() -> TimetableFragmentTest.shownIds(timetable).equals(both));
        } finally {
            // Runs even if an assertion fails, so a leftover subscription does not change other
            // tests' timetables.
            unsubscribe("teacher-devries");
        }
    }

    @Test
    public void theWeekAfterTheLastOfTheYearIsCalledNextWeek() {
        // Monday 28 December 2026 is in week 53, so the next week is week 1 of 2027
        TestSupport.setClocks(new DateTime(2026, 12, 28, 10, 0));
        try {
            MainActivity main = openSearch();
            type(main.findViewById(R.id.search_text), "1A");
            ListView results = main.findViewById(R.id.search_results);
            // The class query gives exactly one result here.
            TestSupport.waitFor(() -> results.getCount() == 1);
            results.performItemClick(null, 0, 0);
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSearchResultsFragment") != null);
            TimetableSearchResultsFragment found = (TimetableSearchResultsFragment) main.getSupportFragmentManager().findFragmentByTag("timeTableSearchResultsFragment");
            TextView week = found.getView().findViewById(R.id.weekNumber);
            TestSupport.waitFor(() -> week.getText().length() > 0);
            // The week_current text is followed directly by the number.
            assertEquals(main.getString(R.string.week_current) + "53", week.getText().toString());

            found.getView().findViewById(R.id.timetable_nextWeek_button).performClick();
            // Waits until the text ends in " 1", then checks that the full label uses week_next.
            TestSupport.waitFor(() -> week.getText().toString().endsWith(" 1"));
            assertEquals(main.getString(R.string.week_next) + "1", week.getText().toString());
        } finally {
            TestSupport.realClocks();
        }
    }

    static MainActivity openSearch() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        // Waits for the timetable fragment before clicking the search item on the timetable
        // screen.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Timetable") != null);
        shadowOf(main).clickMenuItem(R.id.action_search);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("searchTimeTableFragment") != null);
        return main;
    }

    /** Undoes a subscription at the stand-in, so that other tests see the student's own timetable. */
    static void unsubscribe(String id) {
        // The delete goes through the app's API instance and is waited on through TestSupport, so
        // the change is in place when the method returns.
        TestSupport.sendAndWait(handler -> SCFExplorerApi.getInstance().deleteRequest("subscriptions/" + id, null, handler));
    }

    /** Lets the 500 ms that the search waits for more typing pass. */
    static void type(EditText field, String text) {
        field.setText(text);
        // Advancing the main looper by 500 ms runs the delayed search at once instead of waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Set<String> names(ListView results) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < results.getCount(); i++) {
            names.add(((SCFSearchResult) results.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static Set<Integer> ids(TimetableSearchResultsFragment found) {
        Set<Integer> ids = new HashSet<>();
        // Lessons of every day in the shown week are collected.
        for (int day = 0; day < found.getDayList().size(); day++) {
            for (SCFEvent lesson : found.getDayList().get(day).getDayEventList()) {
                ids.add(lesson.getId());
            }
        }
        return ids;
    }

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
