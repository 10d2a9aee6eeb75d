/*
 * Tests the results module: tabs filtered by result type, the search, pull to refresh, the detail
 * screen with statistics, badge and smiley, the badge rules, the detail without layout_2016,
 * rebuilding from saved state, offline use and push messages that open results. serverResults
 * reads the "student" person's results from TestSupport.server(), and both it and shown() sort the
 * names, so comparisons ignore order. openResult taps a row and launches the ResultDetailActivity
 * it starts. A pull to refresh is fired by reading the private mListener of SwipeRefreshLayout
 * through reflection and calling onRefresh directly.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.ResultBadgeActivity;
import com.velsazo.mijnstucommapp.controller.activities.ResultDetailActivity;
import com.velsazo.mijnstucommapp.notifications.MessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** The long names of the stand-in's results of that type ("all" for every one), sorted. */
    private static List<String> serverResults(String type) {
        List<String> names = new ArrayList<>();
        for (JsonElement person : TestSupport.server().getData().getAsJsonArray("people")) {
            if (person.getAsJsonObject().get("username").getAsString().equals("student")) {
                for (JsonElement result : person.getAsJsonObject().getAsJsonArray("results")) {
                    JsonObject item = result.getAsJsonObject();
                    if (type.equals("all") || type.equals(item.get("type").getAsString())) {
                        JsonElement name = item.get("long_name");
                        // A long_name is either a plain string or an object keyed by language. For
                        // an object its "en" value is used, so both forms give "Mathematics 1".
                        names.add(name.isJsonObject() ? name.getAsJsonObject().get("en").getAsString() : name.getAsString());
                    }
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    private static ListView list(ViewPager pager, int page) {
        // Takes the page's fragment from the pager adapter; the fragment's view must already
        // exist.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.result_list);
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SCFResult) list.getAdapter().getItem(i)).getLongName());
        }
        Collections.sort(names);
        return names;
    }

    /** Opens Results from the drawer and taps the result with that code in the first tab, as the user does. */
    private static ResultDetailActivity openResult(String code) {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        ListView list = list(main.findViewById(R.id.view_pager), 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return openResult(list, code);
    }

    /** Taps the result with that code in the list, as the user does. */
    private static ResultDetailActivity openResult(ListView list, String code) {
        // Every row whose course code matches is clicked, so a code that appears once gives one
        // click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SCFResult) list.getAdapter().getItem(i)).getCourseCode().equals(code)) {
                // getView(i, null, list) builds a row view for position i, even one the list has
                // not laid out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return TestSupport.launch(TestSupport.waitForStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Gives the stand-in student's result with that code another mark. */
    private static void setMark(String code, String mark) {
        // Every result of the "student" person with that code gets the new mark as a string, for
        // example "7,6" with a decimal comma.
        TestSupport.server().change(data -> {
            for (JsonElement person : data.getAsJsonArray("people")) {
                if (person.getAsJsonObject().get("username").getAsString().equals("student")) {
                    for (JsonElement result : person.getAsJsonObject().getAsJsonArray("results")) {
                        if (result.getAsJsonObject().get("code").getAsString().equals(code)) {
                            result.getAsJsonObject().addProperty("mark", mark);
                        }
                    }
                }
            }
        });
    }

    @Test
    public void theTabsListTheStandInsResultsOfTheirTypeAndTheSearchKeepsTheMatches() throws Exception {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("All results", tabs.getTabAt(0).getText());
        assertEquals("Exams", tabs.getTabAt(1).getText());
        assertEquals("Assignments", tabs.getTabAt(2).getText());

        ViewPager pager = main.findViewById(R.id.view_pager);
        // The first tab shows every result, tab 2 shows the "assignment" results and tab 1 the
        // "exam" results.
        TestSupport.waitFor(() -> shown(list(pager, 0)).equals(serverResults("all")));
        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> shown(list(pager, 2)).equals(serverResults("assignment")));
        // A pull to refresh of the exams tab, right after the assignments arrived.
        pager.setCurrentItem(1);
        SwipeRefreshLayout swipe = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.swipe_container);
        // mListener is private, so reflection is the only way here to fire the refresh without a
        // swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> shown(list(pager, 1)).equals(serverResults("exam")));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Idling for 600 ms lets delayed filtering run. "4.8" matches only English 1, and "MATH"
        // matches only Mathematics 1.
        search.setQuery("4.8", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("English 1"), shown(list(pager, 1)));
        search.setQuery("MATH", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("Mathematics 1"), shown(list(pager, 1)));
    }

    @Test
    public void aPullToRefreshKeepsTheSearch() throws Exception {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        ViewPager pager = main.findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> shown(list(pager, 0)).equals(serverResults("all")));
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("MATH", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("Mathematics 1"), shown(list(pager, 0)));

        // Mathematics 1 gets a new mark, which a pull to refresh brings in six minutes after the last load.
        setMark("MATH1", "7,6");
        try {
            ResultsContentFragment page = (ResultsContentFragment) pager.getAdapter().instantiateItem(pager, 0);
            // Stores a load time 6 × 60000 ms in the past under the page's file save name, which
            // is what lets this refresh reach the server.
            SCFPreferencesLocalStorage.getInstance().storeDate(page.getFileSaveName(), new Date(System.currentTimeMillis() - 6 * 60000));
            SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_container);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            ListView list = list(pager, 0);
            // The server's "7,6" is shown as "7.6", and the "MATH" filter still applies after the
            // reload.
            TestSupport.waitFor(() -> list.getAdapter().getCount() > 0 && ((SCFResult) list.getAdapter().getItem(0)).getMark().equals("7.6"));
            assertEquals(Collections.singletonList("Mathematics 1"), shown(list));
        } finally {
            // Restores "7,5", so MATH1 shows 7.5 for the other tests.
            setMark("MATH1", "7,5");
        }
    }

    @Test
    public void aResultShowsTheStatisticsTheStandInComputedWithItsBadgeAndSmiley() {
        ResultDetailActivity detail = openResult("MATH1");
        // The participant count, 120 for MATH1, is used as the sign that the detail has loaded.
        TestSupport.waitFor(() -> text(detail, R.id.tv_result_amount_participants).equals("120"));
        assertEquals("7.5", text(detail, R.id.tv_result_name));
        // 7.5 lies between the mean (6.6) and the best fifth (from 8).
        assertEquals(detail.getString(R.string.detail_result_detail_explanation_average), text(detail, R.id.tv_result_smiley_explanation));
        assertEquals(detail.getString(R.string.results_smiley_green_motivation), text(detail, R.id.tv_result_motivation));
        // The first row of the detail list is the mean, 6.6.
        TextView firstRow = detail.findViewById(R.id.ll_result_list).findViewById(R.id.detail_list_row_detail);
        assertEquals("6.6", firstRow.getText().toString());

        // Tapping the badge starts ResultBadgeActivity with the result under KEY_RESULT; the mark
        // 7.5 gives the "Green medal".
        detail.findViewById(R.id.iv_result_badge).performClick();
        Intent badge = TestSupport.waitForStartedActivity();
        assertEquals("MATH1", ((SCFResult) badge.getSerializableExtra(ResultBadgeActivity.KEY_RESULT)).getCourseCode());
        ResultBadgeActivity badgeScreen = TestSupport.launch(badge);
        assertEquals("Green medal", ((Toolbar) badgeScreen.findViewById(R.id.toolbar)).getTitle().toString());

        detail.findViewById(R.id.iv_result_smiley_1).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("Above average", text(detail, R.id.tv_smiley_title));
    }

    @Test
    public void aFailingMarkShowsNoBadgeScreen() {
        ResultDetailActivity detail = openResult("ENG1");
        // ENG1 has 110 participants and an insufficient mark, so tapping its badge must start no
        // activity.
        TestSupport.waitFor(() -> text(detail, R.id.tv_result_amount_participants).equals("110"));
        assertEquals(detail.getString(R.string.results_smiley_insufficient_motivation), text(detail, R.id.tv_result_motivation));
        detail.findViewById(R.id.iv_result_badge).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theBadgeFollowsTheMark() {
        // Each case is {mark, sufficient, expected badge}. An empty mark gives -1, 8.0 gives 0,
        // 7.5 gives 1, and 5.5 gives 2 when sufficient. 5.4 gives 3 when insufficient; "V"
        // (sufficient) gives 2 and "O" (insufficient) gives 3.
        String[][] cases = {{"", "true", "-1"}, {"8.0", "true", "0"}, {"7.5", "true", "1"}, {"5.5", "true", "2"},
                {"5.4", "false", "3"}, {"V", "true", "2"}, {"O", "false", "3"}};
        for (String[] c : cases) {
            SCFResult result = new SCFResult();
            result.setMark(c[0]);
            result.setIsSufficient(Boolean.parseBoolean(c[1]));
            // The mark is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], Integer.parseInt(c[2]), result.getBadgeType());
        }
    }

    @Test
    public void withoutLayout2016AResultOpensTheListDetail() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        // Removing layout_2016 from the module's attributes before the tap makes the detail open
        // as the list in results_view.
        SCFConfigHandler.getInstance().getModule("module_results").getAttributes().remove("layout_2016");
        ListView list = list(main.findViewById(R.id.view_pager), 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ResultDetailActivity detail = TestSupport.launch(TestSupport.waitForStartedActivity());
        ListView rows = detail.findViewById(R.id.results_view);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            values.add(((SCFDetailItem) rows.getAdapter().getItem(i)).getDetailString());
        }
        // The tapped row's mark must be one of the detail strings.
        assertTrue(values.toString(), values.contains(((SCFResult) list.getAdapter().getItem(0)).getMark()));
    }

    @Test
    public void theStatisticsAreThoseOfTheSelectedResult() {
        ResultDetailActivity detail = openResult("MATH1");
        shadowOf(detail).clickMenuItem(R.id.action_open_stats);
        TestSupport.waitFor(() -> detail.findViewById(R.id.bar_chart) != null && ((BarChart) detail.findViewById(R.id.bar_chart)).getData() != null);
        BarChart chart = detail.findViewById(R.id.bar_chart);
        List<Float> bars = new ArrayList<>();
        for (IBarDataSet set : chart.getData().getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                bars.add(entry.getValue());
            }
        }
        // The bar values, in order, from every data set of the chart.
        assertEquals(List.of(8f, 14f, 30f, 40f, 20f, 8f), bars);
        assertEquals("Mathematics 1", text(detail, R.id.stats_description));
        ListView rows = detail.findViewById(R.id.result_stats_list);
        // The statistics rows are the participant count, the mean and this result's own mark.
        assertEquals("120", ((SCFDetailItem) rows.getAdapter().getItem(0)).getDetailString());
        assertEquals("6.6", ((SCFDetailItem) rows.getAdapter().getItem(1)).getDetailString());
        assertEquals("7.5", ((SCFDetailItem) rows.getAdapter().getItem(2)).getDetailString());
    }

    @Test
    public void theResultShowsAgainWhenTheSystemRebuildsItOnTheStatistics() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        ListView list = list(main.findViewById(R.id.view_pager), 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Building through a controller lets rebuildFromSavedState recreate the activity. The
        // statistics are opened first, so the state is saved while they are shown.
        ActivityController<ResultDetailActivity> controller = Robolectric.buildActivity(ResultDetailActivity.class, TestSupport.waitForStartedActivity()).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_open_stats);
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.stats_description) != null);

        ResultDetailActivity again = TestSupport.rebuildFromSavedState(controller);
        TestSupport.waitFor(() -> again.findViewById(R.id.tv_result_name) != null);
        // The rebuilt screen must show the mark of the row that was tapped.
        assertEquals(((SCFResult) list.getAdapter().getItem(0)).getMark(), text(again, R.id.tv_result_name));
    }

    @Test
    public void offlineEachResultShowsOnlyItsOwnStoredStatistics() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        ListView list = list(main.findViewById(R.id.view_pager), 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        ResultDetailActivity math = openResult(list, "MATH1");
        TestSupport.waitFor(() -> text(math, R.id.tv_result_amount_participants).equals("120"));
        // The device goes offline only after the MATH1 detail has loaded once.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline, Mathematics 1's statistics come from the copy stored with its detail.
        shadowOf(math).clickMenuItem(R.id.action_open_stats);
        TestSupport.waitFor(() -> math.findViewById(R.id.bar_chart) != null && ((BarChart) math.findViewById(R.id.bar_chart)).getData() != null);
        assertEquals("Mathematics 1", text(math, R.id.stats_description));

        // English 1 was never loaded: neither its detail nor its statistics show Mathematics 1's.
        ResultDetailActivity english = openResult(list, "ENG1");
        TestSupport.waitFor(() -> ((ViewGroup) english.findViewById(R.id.ll_result_list)).getChildCount() > 0);
        assertFalse(english.findViewById(R.id.tv_result_participants).isShown());
        shadowOf(english).clickMenuItem(R.id.action_open_stats);
        TestSupport.waitFor(() -> english.findViewById(R.id.placeholder_stats) != null && english.findViewById(R.id.placeholder_stats).isShown());
        assertFalse(english.findViewById(R.id.bar_chart).isShown());
    }

    @Test
    public void offlineBackFromTheStatisticsShowsTheResultAgain() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_results);
        ListView list = list(main.findViewById(R.id.view_pager), 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The device goes offline before any detail has been fetched.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline, English 1's detail can't be fetched; the screen shows the result without it.
        ResultDetailActivity english = openResult(list, "ENG1");
        TestSupport.waitFor(() -> ((ViewGroup) english.findViewById(R.id.ll_result_list)).getChildCount() > 0);
        shadowOf(english).clickMenuItem(R.id.action_open_stats);
        TestSupport.waitFor(() -> english.findViewById(R.id.placeholder_stats) != null && english.findViewById(R.id.placeholder_stats).isShown());

        // Back from the statistics must return to the result, with its mark 4.8.
        english.onBackPressed();
        TestSupport.waitFor(() -> english.findViewById(R.id.tv_result_name) != null && english.findViewById(R.id.tv_result_name).isShown());
        assertEquals("4.8", text(english, R.id.tv_result_name));
    }

    @Test
    public void pushesOfType3And6OpenResultsAndItsPage() {
        TestSupport.startSignedIn();
        // Each pair is {notification_type, content_item_id}, and the id is also the tab expected:
        // type 6 with 2 opens tab 2, and type 3 with 0 opens tab 0.
        int[][] pushes = {{6, 2}, {3, 0}};
        for (int[] push : pushes) {
            Map<String, String> data = new HashMap<>();
            data.put("notification_type", String.valueOf(push[0]));
            data.put("content_item_id", String.valueOf(push[1]));
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
            android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
            // The tap is simulated by starting MainActivity with the intent saved in the content
            // intent of the notification posted under NOTIFICATION_ID.
            Intent tapped = shadowOf(shadowOf(manager).getNotification(MessagingService.NOTIFICATION_ID).contentIntent).getSavedIntent();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
            TestSupport.waitFor(() -> main.findViewById(R.id.result_list) != null);
            assertEquals(push[1], ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        }
    }
}
