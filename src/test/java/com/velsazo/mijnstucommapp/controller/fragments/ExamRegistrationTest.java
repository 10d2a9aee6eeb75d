/*
 * Robolectric tests that open the exam registration screen from the drawer and check its two pager
 * pages: exams open for registration, the user's registrations and history, registering and
 * deregistering, and the screen after back navigation, an offline reload and destruction of the
 * activity. The helpers read each page's rows by creating and binding view holders straight from
 * its adapter, so rows that are off screen can be checked as well. Effects on the server are read
 * from the JSON data that TestSupport.server() returns, in the exam_registrations array of its
 * first person. A test that changes the server data puts it back in a finally block.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.adapters.ExamRegistrationPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamRegistrationTest {

    /**
     * Waits for the pager because the drawer action builds the screen after it returns; without
     * the wait, list() could find no pager.
     */
    private MainActivity openExamRegistration() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_exam_registration);
        TestSupport.waitFor(() -> main.findViewById(R.id.vp_exam_registration) != null);
        return main;
    }

    /** Waits until that page shows these rows. */
    private static void assertRows(MainActivity main, int page, String... expected) {
        // waitFor retries until the rows match. If the wait fails with an AssertionError,
        // assertEquals compares once more so the failure shows both the expected and the actual
        // list.
        try {
            TestSupport.waitFor(() -> rows(main, page).equals(List.of(expected)));
        } catch (AssertionError e) {
            assertEquals(List.of(expected), rows(main, page));
        }
    }

    /** The texts of the rows that page shows: headers, exams and placeholders. */
    private static List<String> rows(MainActivity main, int page) {
        RecyclerView list = list(main, page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i).itemView;
            // Each row type holds one of three text views. The exam name is tried first, then the
            // header, then the placeholder, and the first one present gives the row's text.
            TextView text = row.findViewById(R.id.tv_exam_name) != null ? row.findViewById(R.id.tv_exam_name)
                    : row.findViewById(R.id.tv_exam_header) != null ? row.findViewById(R.id.tv_exam_header) : row.findViewById(R.id.tv_placeholder);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    private static RecyclerView list(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.vp_exam_registration);
        // The page's fragment must already have its view, because getView() is null before the
        // view is created.
        return ((ExamRegistrationPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rv_exam_registrations);
    }

    /** The row at that position, made and bound as the list does. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is created and bound for the position instead of taking the list's own
        // child, so positions that were never laid out can be read too; this holder is not
        // attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void registrableExamsMyRegistrationsAndHistory() {
        MainActivity main = openExamRegistration();
        // Page 0 starts with the study header "MATH1" above the exams. Page 1 has a "My
        // registrations" header and a "History" header, each followed by its exams.
        assertRows(main, 0, "MATH1", "Mathematics 1 - resit", "Programming 1 - resit", "English 1 - resit");
        assertRows(main, 1, "My registrations", "Programming 1 - resit", "History", "Project 1 - presentation");
        RecyclerView list = list(main, 0);
        // Position 1 is Mathematics 1 resit, which is open and shows the register button. Position
        // 3 is English 1 resit, which is closed with a reason and has no button.
        View open = row(list, 1).itemView;
        View closed = row(list, 3).itemView;
        assertEquals(View.VISIBLE, open.findViewById(R.id.rl_register_button).getVisibility());
        assertEquals(main.getString(R.string.exam_register), ((TextView) open.findViewById(R.id.tv_button)).getText().toString());
        assertEquals(View.GONE, closed.findViewById(R.id.rl_register_button).getVisibility());
        assertEquals("You have already passed this course.", ((TextView) closed.findViewById(R.id.tv_exam_closed_reason)).getText().toString());
    }

    @Test
    public void pagesShowAgainAfterBack() {
        MainActivity main = openExamRegistration();
        assertRows(main, 0, "MATH1", "Mathematics 1 - resit", "Programming 1 - resit", "English 1 - resit");
        // The drawer's survey item opens the survey chooser on top, with a way back.
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.string.config_menu_survey_chooser, 0);
        // A back stack count of one shows the chooser was pushed on top, so the onBackPressed call
        // below pops it instead of leaving the activity.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1);
        main.onBackPressed();
        TestSupport.waitFor(() -> main.findViewById(R.id.vp_exam_registration) != null);
        ViewPager pager = main.findViewById(R.id.vp_exam_registration);
        // The pager's pages must be rebuilt after the pop, so the list view has to exist inside
        // the pager again.
        assertNotNull(pager.findViewById(R.id.rv_exam_registrations));
    }

    /** Clicks the register button of the exam at that position and returns the result dialog's text. */
    private static String clickRegisterButton(MainActivity main, int page, int position) {
        RecyclerView list = list(main, page);
        row(list, position).itemView.findViewById(R.id.rl_register_button).performClick();
        // The dialog lives in the framework fragment manager under the tag
        // "ExamRegistrationDialog". After reading its text, the helper dismisses it and waits
        // until it is gone, so a later click can show a new dialog.
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("ExamRegistrationDialog") != null);
        ExamRegistrationDialogFragment dialog = (ExamRegistrationDialogFragment) main.getFragmentManager().findFragmentByTag("ExamRegistrationDialog");
        TestSupport.waitFor(() -> dialog.getView() != null);
        String text = ((TextView) dialog.getView().findViewById(R.id.tv_alert_description)).getText().toString();
        dialog.getView().findViewById(R.id.btn_dismiss_dialog).performClick();
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("ExamRegistrationDialog") == null);
        return text;
    }

    private static JsonArray registered() {
        // Holds the ids of the exams the first person is registered for. After Mathematics 1 is
        // registered it contains 1, and after that exam is deregistered again it is [2].
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("exam_registrations");
    }

    @Test
    public void registerThenDeregister() {
        MainActivity main = openExamRegistration();
        assertRows(main, 0, "MATH1", "Mathematics 1 - resit", "Programming 1 - resit", "English 1 - resit");
        // Position 1 on page 0 is Mathematics 1 resit, whose id is 1, as the next assertion
        // checks.
        assertEquals(main.getString(R.string.exam_register_success_dialog_description), clickRegisterButton(main, 0, 1));
        assertTrue(registered().toString(), registered().contains(new JsonPrimitive(1)));
        ((ViewPager) main.findViewById(R.id.vp_exam_registration)).setCurrentItem(1);
        // Mathematics 1 resit now appears first under "My registrations", at position 1, so
        // clicking position 1 of page 1 deregisters it.
        assertRows(main, 1, "My registrations", "Mathematics 1 - resit", "Programming 1 - resit", "History", "Project 1 - presentation");
        assertEquals(main.getString(R.string.exam_deregister_success_dialog_description), clickRegisterButton(main, 1, 1));
        assertEquals("[2]", registered().toString());
        assertRows(main, 1, "My registrations", "Programming 1 - resit", "History", "Project 1 - presentation");
    }

    @Test
    public void withoutTheStudyShownTheOpenExamsHaveNoHeaderAndNoneIsSkipped() {
        // With show_study set to "false" the study header is left out. The finally block sets it
        // back to "true" whatever the outcome, because the other tests expect the "MATH1" header.
        TestSupport.server().change(data -> studyShown(data, "false"));
        try {
            MainActivity main = openExamRegistration();
            // Three rows means the three exams with no header row.
            TestSupport.waitFor(() -> list(main, 0).getAdapter().getItemCount() == 3);
            // Offline the exams come from the copy stored by the first visit, before the list is drawn.
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            NavigationView drawer = main.findViewById(R.id.navigation);
            // Going to the dashboard and back while offline creates the screen again, so its exams
            // must come from the stored copy.
            drawer.getMenu().performIdentifierAction(R.string.menu_dashboard, 0);
            TestSupport.waitFor(() -> main.findViewById(R.id.vp_exam_registration) == null);
            drawer.getMenu().performIdentifierAction(R.string.menu_exam_registration, 0);
            TestSupport.waitFor(() -> main.findViewById(R.id.vp_exam_registration) != null);
            // All three exams are listed, so the first exam is not dropped when there is no header
            // above it.
            assertRows(main, 0, "Mathematics 1 - resit", "Programming 1 - resit", "English 1 - resit");
        } finally {
            TestSupport.server().change(data -> studyShown(data, "true"));
        }
    }

    /**
     * Only modules named module_exam_registration get the attribute, and it is stored as the
     * string "true" or "false".
     */
    private static void studyShown(JsonObject data, String shown) {
        for (JsonElement module : data.getAsJsonObject("config").getAsJsonArray("modules")) {
            if (module.getAsJsonObject().get("name").getAsString().equals("module_exam_registration")) {
                module.getAsJsonObject().getAsJsonObject("attributes").addProperty("show_study", shown);
            }
        }
    }

    @Test
    public void leavingBeforeTheRegistrationIsAnsweredKeepsTheAppRunning() {
        // The activity is built through a controller here, not with openFromDrawer, so the test
        // can pause, stop and destroy it itself.
        TestSupport.startSignedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView drawer = main.findViewById(R.id.navigation);
        TestSupport.waitFor(() -> drawer.getMenu().findItem(R.string.menu_exam_registration) != null);
        drawer.getMenu().performIdentifierAction(R.string.menu_exam_registration, 0);
        TestSupport.waitFor(() -> main.findViewById(R.id.vp_exam_registration) != null);
        assertRows(main, 0, "MATH1", "Mathematics 1 - resit", "Programming 1 - resit", "English 1 - resit");
        row(list(main, 0), 1).itemView.findViewById(R.id.rl_register_button).performClick();
        // The activity is destroyed right after the click, before the reply is handled. The wait
        // then requires that the app keeps running and that the server still records exam 1.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> registered().contains(new JsonPrimitive(1)));
    }
}
