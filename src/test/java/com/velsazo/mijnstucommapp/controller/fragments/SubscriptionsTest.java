/*
 * Robolectric tests for timetable subscriptions: the wizard that finds and subscribes to a
 * timetable, the subscriptions list with long-press removal, and the detail screen with course
 * switches, timetable options and delete. Each test starts from openSubscriptions() and drives the
 * lists with pick, longPress and confirm. It checks the result on screen through texts() and in
 * the first person's subscriptions in the server data through subscription(), child() and
 * subscriptionIds(). Tests that add or change subscriptions undo it in finally, through
 * subscribe() and TimetableSearchTest.unsubscribe.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.TimetableWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    @Test
    public void theWizardFindsATimetableStepByStepAndSubscribesToIt() {
        MainActivity main = openSubscriptions();
        main.findViewById(R.id.fab).performClick();
        Intent started = TestSupport.waitForStartedActivity();
        TimetableWizardActivity wizard = TestSupport.launch(started);
        try {
            // The first wizard step lists Bachelor ICT and Teachers. Picking Teachers leads to a
            // list of search results.
            TestSupport.waitFor(() -> texts(wizard, R.id.wizard_options_list_view).equals(List.of("Bachelor ICT", "Teachers")));
            assertEquals("Choose a programme", ((TextView) wizard.findViewById(R.id.wizard_subtitle)).getText().toString());
            pick(wizard, R.id.wizard_options_list_view, "Teachers");
            TestSupport.waitFor(() -> texts(wizard, R.id.search_results).equals(List.of("J. Jansen", "P. de Vries", "S. Bakker")));
            pick(wizard, R.id.search_results, "J. Jansen");
            // Picking a teacher asks for confirmation, and answering yes must add teacher-jansen
            // on the server.
            confirm(wizard);
            TestSupport.waitFor(() -> subscriptionIds().contains("teacher-jansen"));

            // The wizard is closed from its menu and main gets RESULT_CANCELED. The list must
            // still come to show J. Jansen, so the new subscription appears whatever the result
            // code.
            shadowOf(wizard).clickMenuItem(R.id.action_close);
            assertTrue(wizard.isFinishing());
            shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
            TestSupport.waitFor(() -> texts(main, R.id.subscriptions_list).contains("J. Jansen"));
        } finally {
            // Unsubscribing in finally keeps teacher-jansen out of the data even when an assertion
            // fails.
            TimetableSearchTest.unsubscribe("teacher-jansen");
        }
    }

    @Test
    public void aWizardResultWithOptionsFollowsOnlyTheChosenOnes() {
        MainActivity main = openSubscriptions();
        main.findViewById(R.id.fab).performClick();
        Intent started = TestSupport.waitForStartedActivity();
        TimetableWizardActivity wizard = TestSupport.launch(started);
        try {
            TestSupport.waitFor(() -> texts(wizard, R.id.wizard_options_list_view).contains("Bachelor ICT"));
            pick(wizard, R.id.wizard_options_list_view, "Bachelor ICT");
            TestSupport.waitFor(() -> texts(wizard, R.id.wizard_options_list_view).equals(List.of("Year 1")));
            pick(wizard, R.id.wizard_options_list_view, "Year 1");
            TestSupport.waitFor(() -> texts(wizard, R.id.search_results).equals(List.of("ICT-1A", "ICT-1B")));
            pick(wizard, R.id.search_results, "ICT-1A");

            // For the class ICT-1A the wizard shows four timetable options instead of the
            // confirmation a teacher gets.
            ListView options = wizard.findViewById(R.id.timetable_options_list);
            TestSupport.waitFor(() -> options != null && options.getAdapter().getCount() == 4);
            View lecture = options.getAdapter().getView(0, null, options);
            // Only the first option, Lecture, is ticked. After add_options the subscription must
            // list exactly one enabled option, the lecture.
            assertEquals("Lecture", ((TextView) lecture.findViewById(R.id.timetable_option_name)).getText().toString());
            ((CheckBox) lecture.findViewById(R.id.timetable_option_checkbox)).setChecked(true);
            wizard.findViewById(R.id.add_options).performClick();
            TestSupport.waitFor(() -> subscription("group-ict1a").get("enabled_timetable_options").toString().contains("\"lecture\""));
            assertEquals(1, subscription("group-ict1a").getAsJsonArray("enabled_timetable_options").size());

            // Closed, back on the timetable, only the lectures of the class show.
            shadowOf(wizard).clickMenuItem(R.id.action_close);
            // The cancelled result is delivered, and the back press leaves the subscriptions
            // screen for the Timetable fragment. That fragment's shown ids must then be exactly
            // this set.
            shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
            TestSupport.waitFor(() -> true);
            main.onBackPressed();
            TimetableFragment timetable = (TimetableFragment) main.getSupportFragmentManager().findFragmentByTag("Timetable");
            TestSupport.waitFor(() -> TimetableFragmentTest.shownIds(timetable).equals(new TreeSet<>(List.of(150, 450, 550, 900))));
        } finally {
            // group-ict1a is subscribed again so the lecture-only choice made here does not carry
            // into other tests.
            subscribe("group-ict1a");
        }
    }

    @Test
    public void theWizardStartsAgainWhenTheSystemRebuildsItOnTheOptionsScreen() {
        MainActivity main = openSubscriptions();
        main.findViewById(R.id.fab).performClick();
        // The wizard is built with its own ActivityController rather than TestSupport.launch, so
        // rebuildFromSavedState can recreate it later.
        ActivityController<TimetableWizardActivity> controller = Robolectric.buildActivity(TimetableWizardActivity.class, TestSupport.waitForStartedActivity()).setup();
        TimetableWizardActivity wizard = controller.get();
        TestSupport.waitFor(() -> texts(wizard, R.id.wizard_options_list_view).contains("Bachelor ICT"));
        pick(wizard, R.id.wizard_options_list_view, "Bachelor ICT");
        TestSupport.waitFor(() -> texts(wizard, R.id.wizard_options_list_view).equals(List.of("Year 1")));
        pick(wizard, R.id.wizard_options_list_view, "Year 1");
        TestSupport.waitFor(() -> texts(wizard, R.id.search_results).contains("ICT-1A"));
        pick(wizard, R.id.search_results, "ICT-1A");
        TestSupport.waitFor(() -> wizard.findViewById(R.id.timetable_options_list) != null);

        // After recreation from saved state on the options screen, the wizard must be back at its
        // first step.
        TimetableWizardActivity again = TestSupport.rebuildFromSavedState(controller);
        TestSupport.waitFor(() -> texts(again, R.id.wizard_options_list_view).equals(List.of("Bachelor ICT", "Teachers")));
    }

    @Test
    public void onlyARemovableSubscriptionIsRemovedByALongPressAndATapOpensOne() {
        // The student is given teacher-bakker so the list has a second row next to ICT-1A.
        TestSupport.signInAsStudent();
        subscribe("teacher-bakker");
        MainActivity main = openSubscriptions();
        try {
            TestSupport.waitFor(() -> texts(main, R.id.subscriptions_list).contains("S. Bakker"));
            // Long-pressing ICT-1A must open no dialog, shown by the latest dialog being the same
            // object as before the press.
            Dialog before = ShadowDialog.getLatestDialog();
            longPress(main, "ICT-1A");
            assertSame(before, ShadowDialog.getLatestDialog());
            // Confirming the dialog that S. Bakker's long press opens must remove teacher-bakker
            // on the server.
            longPress(main, "S. Bakker");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> !subscriptionIds().contains("teacher-bakker"));
            // The main looper is idled a further 500 ms so delayed work on the main thread can run
            // before the list is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TestSupport.waitFor(() -> texts(main, R.id.subscriptions_list).equals(List.of("ICT-1A")));
            assertTrue(subscriptionIds().contains("group-ict1a"));

            // A tap on ICT-1A must open the detail fragment and put the subscription's name in the
            // action bar title.
            pick(main, R.id.subscriptions_list, "ICT-1A");
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSubscriptionsDetailFragment") != null);
            assertEquals("ICT-1A", main.getSupportActionBar().getTitle());
        } finally {
            TimetableSearchTest.unsubscribe("teacher-bakker");
        }
    }

    @Test
    public void aCourseSwitchedOffIsSentAndKeptAndSelectAllTurnsAllBackOn() {
        MainActivity main = openSubscriptions();
        ViewGroup detail = openDetail(main, "ICT-1A");
        LinearLayout children = detail.findViewById(R.id.subscriptions_children);
        // The detail holds five child rows, and index 1 is the PROG1 switch.
        assertEquals(5, children.getChildCount());
        Switch programming = (Switch) children.getChildAt(1);
        assertEquals("PROG1", programming.getText().toString());
        // Switching PROG1 off must reach the server as a false enabled flag on that child
        // subscription.
        programming.setChecked(false);
        TestSupport.waitFor(() -> !child("group-ict1a", "PROG1").get("enabled").getAsBoolean());

        // The button is the last child of the detail view. With one course off it reads select
        // all; a click turns PROG1 on again and changes the label to deselect all.
        Button all = (Button) detail.getChildAt(detail.getChildCount() - 1);
        assertEquals(main.getString(R.string.select_all_button), all.getText().toString());
        all.performClick();
        TestSupport.waitFor(() -> child("group-ict1a", "PROG1").get("enabled").getAsBoolean());
        assertEquals(main.getString(R.string.deselect_all_button), all.getText().toString());
    }

    @Test
    public void aCourseSwitchedBackOnMakesTheButtonDeselectAllAgain() {
        MainActivity main = openSubscriptions();
        ViewGroup detail = openDetail(main, "ICT-1A");
        Switch programming = (Switch) ((LinearLayout) detail.findViewById(R.id.subscriptions_children)).getChildAt(1);
        programming.setChecked(false);
        TestSupport.waitFor(() -> !child("group-ict1a", "PROG1").get("enabled").getAsBoolean());
        programming.setChecked(true);
        TestSupport.waitFor(() -> child("group-ict1a", "PROG1").get("enabled").getAsBoolean());

        // After one switch goes off and back on, the label must read deselect all, so it follows
        // the switches and not only its own clicks.
        Button all = (Button) detail.getChildAt(detail.getChildCount() - 1);
        assertEquals(main.getString(R.string.deselect_all_button), all.getText().toString());
    }

    @Test
    public void theOptionsOfASubscriptionAreChangedAndARemovableOneDeleted() {
        TestSupport.signInAsStudent();
        subscribe("teacher-bakker");
        MainActivity main = openSubscriptions();
        try {
            ViewGroup detail = openDetail(main, "ICT-1A");
            ListView options = detail.findViewById(R.id.timetable_options_list);
            TestSupport.waitFor(() -> options.getAdapter().getCount() == 4);
            // The third option starts ticked. Unticking it and pressing update must leave two
            // enabled options on the server, with project among none of them.
            View project = options.getAdapter().getView(2, null, options);
            CheckBox follow = project.findViewById(R.id.timetable_option_checkbox);
            assertTrue(follow.isChecked());
            follow.setChecked(false);
            detail.findViewById(R.id.update_timetable_options_button).performClick();
            TestSupport.waitFor(() -> subscription("group-ict1a").getAsJsonArray("enabled_timetable_options").size() == 2);
            assertFalse(subscription("group-ict1a").get("enabled_timetable_options").toString().contains("project"));
            TestSupport.waitFor(() -> texts(main, R.id.subscriptions_list).contains("S. Bakker"));

            // S. Bakker's detail offers a delete action. After confirming, the subscription is
            // gone and the detail fragment no longer exists.
            openDetail(main, "S. Bakker");
            shadowOf(main).clickMenuItem(R.id.action_delete);
            confirm(main);
            TestSupport.waitFor(() -> !subscriptionIds().contains("teacher-bakker"));
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSubscriptionsDetailFragment") == null);
        } finally {
            // Both cleanups run even after a failure, so group-ict1a is subscribed again and
            // teacher-bakker removed.
            subscribe("group-ict1a");
            TimetableSearchTest.unsubscribe("teacher-bakker");
        }
    }

    /** Opens the detail of this subscription and returns its screen. */
    static ViewGroup openDetail(MainActivity main, String name) {
        pick(main, R.id.subscriptions_list, name);
        // Waits for the fragment and its view both, because the fragment can be found by tag
        // before its view exists.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("timeTableSubscriptionsDetailFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("timeTableSubscriptionsDetailFragment").getView() != null);
        return (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("timeTableSubscriptionsDetailFragment").getView();
    }

    /** Long-presses the row with this name. */
    static void longPress(MainActivity main, String name) {
        ListView rows = main.findViewById(R.id.subscriptions_list);
        int row = texts(main, R.id.subscriptions_list).indexOf(name);
        // The long-click listener is called directly with a null view and the row index as both
        // position and id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
        TestSupport.waitFor(() -> true);
    }

    static JsonObject child(String subscription, String name) {
        // Returns the child subscription with this name, or null when none matches.
        for (JsonElement child : subscription(subscription).getAsJsonArray("child_subscriptions")) {
            if (child.getAsJsonObject().get("name").getAsString().equals(name)) {
                return child.getAsJsonObject();
            }
        }
        return null;
    }

    static MainActivity openSubscriptions() {
        // Opens the timetable from the drawer, then the subscriptions screen from its menu. It
        // returns once ICT-1A is listed, which marks the list as loaded.
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_timetable);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Timetable") != null);
        shadowOf(main).clickMenuItem(R.id.action_subscriptions);
        TestSupport.waitFor(() -> texts(main, R.id.subscriptions_list).contains("ICT-1A"));
        return main;
    }

    /** Taps the row with this text. */
    static void pick(Activity activity, int list, String text) {
        ListView rows = activity.findViewById(list);
        int row = texts(activity, list).indexOf(text);
        // The row view is built from the adapter and passed to performItemClick with the row index
        // as position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        TestSupport.waitFor(() -> true);
    }

    /** Says yes to the confirmation dialog. */
    static void confirm(Activity activity) {
        TestSupport.waitFor(() -> true);
        // The confirmation is a framework DialogFragment under the tag dialog in
        // getFragmentManager, not the support manager that holds the screens. Its custom positive
        // button is clicked.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.btn_dialog_positive).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The names the list shows, once the current screen has it. */
    static List<String> texts(Activity activity, int list) {
        List<String> texts = new ArrayList<>();
        ListView rows = activity.findViewById(list);
        // Each adapter item is named by its type: an SCFSubscription or SCFSearchResult by
        // getName, an SCFKeyValue by its key, and any other type fails the cast. A list not on
        // screen gives an empty result.
        for (int i = 0; rows != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            texts.add(item instanceof SCFSubscription ? ((SCFSubscription) item).getName()
                    : item instanceof SCFKeyValue ? ((SCFKeyValue) item).getKey() : ((SCFSearchResult) item).getName());
        }
        return texts;
    }

    /** The student's subscription at the stand-in to this timetable. */
    static JsonObject subscription(String id) {
        // The first person in people is taken as the student. The method returns null when no
        // subscription has this timetable_id.
        JsonObject student = TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject();
        for (JsonElement subscription : student.getAsJsonArray("subscriptions")) {
            if (subscription.getAsJsonObject().get("timetable_id").getAsString().equals(id)) {
                return subscription.getAsJsonObject();
            }
        }
        return null;
    }

    /** Subscribes at the stand-in to this timetable, following all its options. */
    static void subscribe(String id) {
        // sendAndWait waits for the POST to the subscriptions resource. The body names the
        // timetable and sends an empty timetable_options array.
        TestSupport.sendAndWait(handler -> SCFExplorerApi.getInstance().postRequest("subscriptions", RequestBody.create(SCFApi.JSON,
                "{\"timetable_id\":\"" + id + "\",\"timetable_options\":[]}"), handler));
    }

    /** The timetable ids the student follows at the stand-in. */
    static List<String> subscriptionIds() {
        // Reads the first person's subscriptions afresh on each call, so waitFor conditions see
        // server changes.
        List<String> ids = new ArrayList<>();
        JsonObject student = TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject();
        student.getAsJsonArray("subscriptions").forEach(s -> ids.add(s.getAsJsonObject().get("timetable_id").getAsString()));
        return ids;
    }
}
