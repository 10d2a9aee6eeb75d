/*
 * Each test starts signed in on the dashboard and drives one of its cards: shortcut tiles, next
 * lessons, newest results, news and upcoming events. Each card is a child fragment of the fragment
 * shown in the container, found by its tag. Each test taps a row or a header button and then
 * checks one of two outcomes. Either the activity started next, with its extras, or the fragment
 * that replaced the dashboard in the container. The news test also checks that a pull-to-refresh
 * does not list items twice.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.EventCalendarDetailActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.ResultDetailActivity;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardCardsTest {

    /**
     * Set fresh before every test by startOnTheDashboard, so each test starts from its own
     * signed-in main screen.
     */
    private MainActivity main;

    @Before
    public void startOnTheDashboard() {
        main = TestSupport.startSignedIn();
    }

    /**
     * Whatever fragment currently fills the container: the dashboard at first, then the module a
     * tap navigated to.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The card's view, once the server's answer has filled its first row (the view with that id). */
    private View card(String className, int rowId) {
        // Card fragments are tagged with their module name, so "Timetable" or "News" finds that
        // card's fragment.
        View card = shown().getChildFragmentManager().findFragmentByTag(className).getView();
        // Waits until the row view exists and is shown, so callers read rows only after the
        // server's data has been bound.
        TestSupport.waitFor(() -> card.findViewById(rowId) != null && card.findViewById(rowId).isShown());
        return card;
    }

    private static void touch(View view) {
        // Sends only an ACTION_UP at the view's origin with zero times, for tiles that react to a
        // touch-up rather than performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void shortcutTilesOpenTheirModules() {
        View shortcuts = shown().getChildFragmentManager().findFragmentByTag("Shortcuts").getView();
        // Tiles appear in this order, so container 3 is Settings, which starts an activity, and
        // container 1 is Timetable, which swaps the fragment.
        assertEquals(Arrays.asList("Timetable", "Results", "Settings"), TestSupport.shownTexts(shortcuts));
        touch(shortcuts.findViewById(R.id.ll_shortcut_container_3).findViewById(R.id.ib_dashboard_shortcut));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        touch(shortcuts.findViewById(R.id.ll_shortcut_container_1).findViewById(R.id.ib_dashboard_shortcut));
        assertTrue(shown() instanceof TimetableFragment);
    }

    @Test
    public void nextLessonsCardOpensTheLessonAndTheTimetable() {
        View card = card("Timetable", R.id.timetable_list_row);
        // Keeps the first row's lesson name so the event screen can be checked to show the same
        // lesson.
        String lesson = TestSupport.shownTexts(card.findViewById(R.id.timetable_list_row_name)).get(0);
        card.findViewById(R.id.timetable_list_row).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof EventFragment);
        assertTrue(TestSupport.shownTexts(shown().getView()).contains(lesson));
        main.onBackPressed();
        TestSupport.waitFor(() -> true);
        // The card is looked up again after going back, so the header button comes from the card
        // now shown.
        card("Timetable", R.id.timetable_list_row).findViewById(R.id.infobox_header_button).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof TimetableFragment);
    }

    @Test
    public void resultsCardListsTheTwoNewestResultsAndOpensTheirDetail() {
        View card = card("Results", R.id.result_list_row_name);
        // Header title and "More" button first, then four texts per row for each of the two
        // results, newest first.
        assertEquals(Arrays.asList("Results", "More", "Mathematics 1", "MATH1", "exam", "7.5", "Programming 1", "PROG1", "assignment", "8.2"),
                TestSupport.shownTexts(card));
        ((View) card.findViewById(R.id.result_list_row_name).getParent().getParent()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Mathematics 1", ((SCFResult) detail.getSerializableExtra("SCFResult")).getLongName());
        // The detail screen is told it was opened from the dashboard.
        assertEquals("Dashboard", detail.getStringExtra("start_screen"));
        card.findViewById(R.id.infobox_header_button).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof ResultsFragment);
    }

    @Test
    public void newsCardListsTheLatestNewsAndOpensIt() {
        View card = card("News", R.id.ll_dashboard_module_news_list_row);
        assertEquals(Arrays.asList("New study centre opens", "Term 2 timetables online"),
                Arrays.asList(TestSupport.shownTexts(card).get(1), TestSupport.shownTexts(card).get(3)));
        card.findViewById(R.id.ll_dashboard_module_news_list_row).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof NewsDetailContainerFragment);
        assertTrue(TestSupport.shownTexts(shown().getView()).contains("New study centre opens"));
        main.onBackPressed();
        TestSupport.waitFor(() -> true);
        card("News", R.id.ll_dashboard_module_news_list_row).findViewById(R.id.more_news_button).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof NewsFragment);
    }

    @Test
    public void newsCardListsEachItemOnceAfterAPullInsideTheCacheWindow() {
        card("News", R.id.ll_dashboard_module_news_list_row);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The rows are inflated in order on AsyncLayoutInflater's one thread: once an inflation asked
        // for after them is done, every row of the pull has landed.
        boolean[] inflated = new boolean[1];
        // This extra inflation is queued after the pull's rows, so its callback firing means those
        // rows are done.
        new AsyncLayoutInflater(main).inflate(R.layout.dashboard_module_news_list_row, null, (view, id, parent) -> inflated[0] = true);
        TestSupport.waitFor(() -> inflated[0]);
        ViewGroup rows = card("News", R.id.ll_dashboard_module_news_list_row).findViewById(R.id.ll_news_items);
        // Two rows, not four: the refreshed items replace the listed ones instead of being added a
        // second time.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void eventsCardListsTheUpcomingEventsAndOpensTheirDetail() {
        View card = card("EventCalendar", R.id.ll_dashboard_module_event_calendar_list_row);
        card.findViewById(R.id.ll_dashboard_module_event_calendar_list_row).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EventCalendarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Position 0 is the tapped first row; the whole list is passed so the detail screen can
        // page through it.
        assertEquals(0, detail.getIntExtra("event_calendar_position", -1));
        assertEquals("Career fair", ((ArrayList<SCFEventCalendar>) detail.getSerializableExtra("event_calendars")).get(0).getTitle());
        card.findViewById(R.id.more_event_calendar_button).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(shown() instanceof EventCalendarFragment);
    }
}
