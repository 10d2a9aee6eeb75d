/*
 * Robolectric tests of the survey features. They cover the feedback popup and its later and reject
 * answers, the feedback star rating, a required survey that locks the drawer, the survey chooser,
 * full surveys that keep their progress across restarts, and posting of answers. The server data
 * holds feedback survey 5 and survey 6. Some tests append REQUIRED as survey 7 and remove it again
 * by index in finally. answersOf reads the answer sets the app posted to the server, and each test
 * counts them beforehand so it can find its own new set at that index. The helpers startQuestions,
 * choose and next drive SurveyActivity one question at a time.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyHelper;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.fragments.SurveyChooserFragment;
import com.velsazo.mijnstucommapp.controller.fragments.SurveyFragment;
import com.velsazo.mijnstucommapp.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    /**
     * A required survey with one text question (id 71) and no answers. It is appended after the
     * two existing surveys, so index 2 removes it again. One test switches "required" to false.
     */
    private static final String REQUIRED = "{\"id\":7,\"survey_type_id\":2,\"start_date\":\"@-1d\",\"end_date\":\"@5d\","
            + "\"welcome_title\":\"Required\",\"welcome_description\":\"\",\"popup_title\":\"\",\"popup_description\":\"\","
            + "\"popup_thanks\":\"\",\"thanks_title\":\"\",\"thanks_description\":\"\",\"required\":true,"
            + "\"questions\":[{\"id\":71,\"question\":\"Why?\",\"answer_type\":{\"visual\":\"text\"},"
            + "\"options\":{\"possible_answers\":[],\"to\":\"\",\"step_size\":\"\"}}],\"answers\":[]}";

    /** Starts the app signed in and waits until the main screen has loaded and checked the surveys. */
    private static MainActivity openMain() {
        MainActivity main = TestSupport.startSignedIn();
        // The surveys are checked asynchronously, so the popup and chooser are only usable once
        // the stored survey list is non-empty.
        TestSupport.waitFor(() -> !SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().isEmpty());
        return main;
    }

    private static void answerPopup(MainActivity main, int button) {
        DialogFragment popup = (DialogFragment) main.getFragmentManager().findFragmentByTag("feedback_dialog");
        popup.getView().findViewById(button).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Answers the popup with "no", and returns the feedback survey once its question shows. */
    private static SurveyFragment openFeedback(MainActivity main) {
        answerPopup(main, R.id.btn_dialog_negative);
        SurveyFragment feedback = (SurveyFragment) main.getSupportFragmentManager().findFragmentByTag("feedbackFragment");
        TextView question = feedback.getView().findViewById(R.id.question);
        // The feedback fragment loads its question after it appears, so the wait is for non-empty
        // question text.
        TestSupport.waitFor(() -> question.getText().length() > 0);
        return feedback;
    }

    /**
     * Returns the live "answers" array of the survey with this id in the server data, or throws if
     * the survey is missing.
     */
    private static JsonArray answersOf(int surveyId) {
        for (JsonElement survey : TestSupport.server().getData().getAsJsonArray("surveys")) {
            if (survey.getAsJsonObject().get("id").getAsInt() == surveyId) {
                return survey.getAsJsonObject().getAsJsonArray("answers");
            }
        }
        throw new AssertionError("no survey " + surveyId);
    }

    @Test
    public void requiredSurveyLocksTheDrawerAndOpensTheSurvey() {
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").add(JsonParser.parseString(REQUIRED)));
        try {
            // As TestSupport.startSignedIn, but keeping the screens the main screen starts
            TestSupport.signInAsStudent();
            Robolectric.buildActivity(SplashActivity.class).setup();
            MainActivity main = TestSupport.launch(TestSupport.waitForStartedActivity());
            // The main screen can start other screens first, so started intents are consumed until
            // the SurveyActivity one appears.
            Intent started;
            do {
                started = TestSupport.waitForStartedActivity();
            } while (!started.getComponent().getClassName().equals(SurveyActivity.class.getName()));
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
            NavigationView drawer = main.findViewById(R.id.navigation);
            // The chooser's drawer badge counts three surveys: 5, 6 and the added 7.
            assertEquals("3", ((TextView) drawer.getMenu().findItem(R.string.config_menu_survey_chooser).getActionView()).getText().toString());

            SurveyActivity survey = TestSupport.launch(started);
            assertEquals("Required", ((TextView) survey.findViewById(R.id.survey_welcome_title)).getText().toString());
            // Back does not leave the required survey, but back on the main screen finishes it.
            survey.onBackPressed();
            assertFalse(survey.isFinishing());
            main.onBackPressed();
            assertTrue(main.isFinishing());
        } finally {
            // Removes the survey at index 2, which is the one appended by this test.
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").remove(2));
        }
    }

    @Test
    public void laterRemindsWhenTheCooldownEnds() {
        MainActivity main = openMain();
        answerPopup(main, R.id.btn_dialog_neutral);
        assertNull(main.getFragmentManager().findFragmentByTag("feedback_dialog"));

        ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A later reminder is set one hour ahead: 60 × 60000 = 3,600,000 ms, with a 5 s tolerance
        // for the time spent in between.
        assertEquals(60 * 60000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
        // Running NotificationService with the alarm's saved intent posts notification 10, and its
        // content intent carries the same 10 as "notification_type".
        Robolectric.buildIntentService(NotificationService.class, shadowOf(alarm.operation).getSavedIntent()).handleIntent();
        Notification reminder = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        assertEquals(10, shadowOf(reminder.contentIntent).getSavedIntent().getIntExtra("notification_type", -1));

        SCFSurveyHelper surveys = SCFFileLocalStorage.getInstance().getSurveyHelper();
        assertEquals(SCFSurvey.State.OPEN, surveys.getAllSurveys().get(0).getState());
        // The survey stays OPEN, but getNextFeedback returns null until the cooldown ends.
        assertNull("the cooldown has not ended yet", surveys.getNextFeedback());
    }

    @Test
    public void noPutsTheFeedbackOffForAYear() {
        MainActivity main = openMain();
        answerPopup(main, R.id.btn_dialog_positive);
        long year = SCFPreferencesLocalStorage.getInstance().getFeedbackCooldown(5).getTime() - System.currentTimeMillis();
        // The cooldown length is converted from ms to days with 86,400,000 ms per day and must be
        // 365 days, with a tolerance of 1.1 days.
        assertEquals(365, year / 86400000.0, 1.1);
        assertEquals(SCFSurvey.State.REJECTED, SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().get(0).getState());
        // The rejected survey is still stored; only its state changes.
        assertEquals(2, SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().size());
    }

    @Test
    public void aLowStarRatingAsksForACommentAndTheAnswerIsPosted() {
        int before = answersOf(5).size();
        MainActivity main = openMain();
        SurveyFragment feedback = openFeedback(main);
        TextView question = feedback.getView().findViewById(R.id.question);
        assertEquals("How many stars do you give the app?", question.getText().toString());

        ((RatingBar) feedback.getView().findViewById(R.id.rating_bar)).setRating(2);
        shadowOf(main).clickMenuItem(R.id.action_send);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.feedback_comment)).setText("Too slow");
        comment.findViewById(R.id.button0).performClick();
        TestSupport.waitFor(() -> answersOf(5).size() > before);

        JsonObject answer = answersOf(5).get(before).getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("2", answer.get("answer").getAsString());
        assertEquals("Too slow", answer.get("comment").getAsString());
        assertTrue(SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(5));
        // After posting, another dialog is showing, and it is not the comment dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(comment, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFeedbackAnswerThatFailsToPostStaysToBeSentAgain() {
        int before = answersOf(5).size();
        MainActivity main = openMain();
        SurveyFragment feedback = openFeedback(main);
        ((RatingBar) feedback.getView().findViewById(R.id.rating_bar)).setRating(4);

        // the server can't take the answer for a while: it doesn't know survey 5 then
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").get(0).getAsJsonObject().addProperty("id", 50));
        try {
            // With survey 5 unknown to the server, the send fails. The answer is not marked as
            // filled in, and the same fragment stays on its single question ("1/1").
            shadowOf(main).clickMenuItem(R.id.action_send);
            TestSupport.waitFor(() -> true);
        } finally {
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").get(0).getAsJsonObject().addProperty("id", 5));
        }
        assertFalse(SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(5));
        assertSame(feedback, main.getSupportFragmentManager().findFragmentByTag("feedbackFragment"));
        assertEquals("1/1", ((TextView) feedback.getView().findViewById(R.id.question_amount)).getText().toString());

        // The server knows survey 5 again, so the same rating of 4 is sent and posted as "4".
        shadowOf(main).clickMenuItem(R.id.action_send);
        TestSupport.waitFor(() -> answersOf(5).size() > before);
        assertEquals("4", answersOf(5).get(before).getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertTrue(SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(5));
    }

    @Test
    public void theFeedbackLoadsItsQuestionAgainWhenTheSystemRebuildsTheScreen() {
        TestSupport.signInAsStudent();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStartedActivity()).setup();
        TestSupport.waitFor(() -> !SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().isEmpty());
        openFeedback(controller.get());

        MainActivity again = TestSupport.rebuildFromSavedState(controller);
        TextView question = again.getSupportFragmentManager().findFragmentByTag("feedbackFragment").getView().findViewById(R.id.question);
        TestSupport.waitFor(() -> question.getText().length() > 0);
        assertEquals("How many stars do you give the app?", question.getText().toString());
    }

    @Test
    public void theChooserOpensFromTheDrawerAndFromAReminderAndStartsTheChosenSurvey() {
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.navigation);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.string.config_menu_survey_chooser));
        TestSupport.waitFor(() -> true);
        assertEquals(SurveyChooserFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());

        // A reminder intent with ACTION_OPEN_NOTIFICATION 10 opens the main screen straight on the
        // chooser.
        Intent reminder = new Intent(main, MainActivity.class).putExtra(MainActivity.ACTION_OPEN_NOTIFICATION, 10);
        main = Robolectric.buildActivity(MainActivity.class, reminder).setup().get();
        TestSupport.waitFor(() -> true);
        RecyclerView list = main.findViewById(R.id.rv_survey);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // return null without these calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Row 0 is feedback 5 and row 1 is survey 6. Row 1 starts SurveyActivity with survey 6,
        // and row 0 opens the feedback inside the main screen.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Student satisfaction", ((TextView) list.getChildAt(1).findViewById(R.id.tv_survey_title)).getText().toString());
        list.getChildAt(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(6, ((SCFSurvey) started.getSerializableExtra(SurveyActivity.KEY_SURVEY)).getId());
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> true);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("feedbackFragment"));
    }

    /** Runs a full survey, answering each question through its own answer view. */
    @Test
    public void aFullSurveyKeepsItsProgressAcrossRestartsAndPostsEveryAnswer() {
        int before = answersOf(6).size();
        openMain();
        // Index 1 of the stored surveys is survey 6, the student satisfaction survey.
        SCFSurvey survey = SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey);

        ActivityController<SurveyActivity> first = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        startQuestions(first.get());
        // The first run answers four questions and is then destroyed. The second run has to find
        // those answers kept.
        choose(first.get(), 1);
        next(first.get());
        choose(first.get(), 0);
        choose(first.get(), 2);
        next(first.get());
        ((SeekBar) first.get().findViewById(R.id.slider)).setProgress(7);
        next(first.get());
        ((EditText) first.get().findViewById(R.id.survey_answer_text)).setText("More rooms");
        next(first.get());
        first.pause().stop().destroy();

        SurveyActivity again = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        startQuestions(again);
        choose(again, 1);
        next(again);
        choose(again, 0);
        choose(again, 2);
        next(again);
        // Slider progress 7 shows as "8" and is posted as 8, so the value is one above the bar's
        // progress.
        assertEquals("8", ((TextView) again.findViewById(R.id.slider_below_text)).getText().toString());
        next(again);
        assertEquals("More rooms", ((EditText) again.findViewById(R.id.survey_answer_text)).getText().toString());
        next(again);
        ((DatePicker) again.findViewById(R.id.datePicker)).updateDate(2024, 8, 2);
        next(again);
        ((EditText) again.findViewById(R.id.survey_answer_text)).setText("me@example.org");
        next(again);
        ((EditText) again.findViewById(R.id.survey_answer_text)).setText("0612345678");
        next(again);
        ((EditText) again.findViewById(R.id.survey_answer_text)).setText("Campus");
        next(again);
        ((RatingBar) again.findViewById(R.id.rating_bar)).setRating(4);
        next(again);
        assertEquals("Thank you", ((TextView) again.findViewById(R.id.survey_welcome_title)).getText().toString());
        // Advances the main looper one second so that delayed work, including the answer post,
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> answersOf(6).size() > before);

        JsonArray answers = answersOf(6).get(before).getAsJsonObject().getAsJsonArray("answers");
        StringBuilder given = new StringBuilder();
        for (JsonElement answer : answers) {
            given.append(answer.getAsJsonObject().get("question_id").getAsInt()).append('=')
                    .append(answer.getAsJsonObject().get("answer").getAsString()).append(';');
        }
        // Each answer is written as question_id=answer. The multiple choice answers are joined by
        // a comma, and the star rating is posted as "4.0".
        assertEquals("61=2;62=Library,Sports centre;63=8;64=More rooms;65=02-09-2024T00:00:00Z;66=me@example.org;67=0612345678;68=Campus;69=4.0;", given.toString());
        assertTrue(SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(6));
    }

    @Test
    public void theSurveyWelcomesAgainWhenTheSystemRebuildsTheScreen() {
        openMain();
        SCFSurvey survey = SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey);
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();

        // A survey rebuilt by the system shows its welcome page again.
        SurveyActivity again = TestSupport.rebuildFromSavedState(controller);
        assertEquals("Student satisfaction", ((TextView) again.findViewById(R.id.survey_welcome_title)).getText().toString());
    }

    @Test
    public void theSurveyWelcomesAgainWhenTheSystemRebuildsItsThanks() {
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").add(JsonParser.parseString(REQUIRED)));
        try {
            openMain();
            SCFSurvey survey = SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().get(2);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey);
            ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
            startQuestions(controller.get());
            ((EditText) controller.get().findViewById(R.id.survey_answer_text)).setText("Because");
            next(controller.get());

            // Even after its one question is answered, the rebuilt required survey opens on its
            // welcome page, not on the thanks.
            SurveyActivity again = TestSupport.rebuildFromSavedState(controller);
            assertEquals("Required", ((TextView) again.findViewById(R.id.survey_welcome_title)).getText().toString());
        } finally {
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").remove(2));
        }
    }

    @Test
    public void questionsThatFailToLoadOfferToTryAgain() {
        openMain();
        SCFSurvey survey = SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().get(1);
        // Under id 99 the server no longer knows survey 6, so loading its questions fails. The
        // finally block sets the id back to 6.
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").get(1).getAsJsonObject().addProperty("id", 99));
        try {
            SurveyActivity activity = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, survey));
            activity.findViewById(R.id.fab).performClick();
            // The retry button may not exist until the error layout is inflated, so it is checked
            // for null first.
            TestSupport.waitFor(() -> activity.findViewById(R.id.try_again_button) != null
                    && activity.findViewById(R.id.try_again_button).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.try_again_text).getVisibility());
        } finally {
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").get(1).getAsJsonObject().addProperty("id", 6));
        }
    }

    @Test
    public void aFilledInSurveyPostsOnlyItsOwnAnswers() {
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").add(JsonParser.parseString(REQUIRED)));
        try {
            openMain();
            SCFSurveyHelper surveys = SCFFileLocalStorage.getInstance().getSurveyHelper();
            // two answers of survey 6, which is then left, before the required survey 7 is filled in
            SurveyActivity left = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, surveys.getAllSurveys().get(1)));
            startQuestions(left);
            choose(left, 1);
            next(left);
            choose(left, 0);
            next(left);
            left.finish();

            SurveyActivity required = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra(SurveyActivity.KEY_SURVEY, surveys.getAllSurveys().get(2)));
            startQuestions(required);
            ((EditText) required.findViewById(R.id.survey_answer_text)).setText("Because");
            next(required);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> true);
            assertEquals(1, answersOf(7).size());
            assertEquals("[{\"question_id\":71,\"comment\":\"\",\"answer\":\"Because\"}]", answersOf(7).get(0).getAsJsonObject().getAsJsonArray("answers").toString());
            assertTrue(SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(7));
        } finally {
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").remove(2));
        }
    }

    @Test
    public void aFilledInSurveyLeavesTheChooserAndTheOthersStayAfterARestart() {
        // A copy of survey 7 that is not required, so it appears in the chooser instead of opening
        // by itself.
        TestSupport.server().change(data -> data.getAsJsonArray("surveys").add(JsonParser.parseString(REQUIRED.replace("\"required\":true", "\"required\":false"))));
        try {
            TestSupport.signInAsStudent();
            Robolectric.buildActivity(SplashActivity.class).setup();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStartedActivity()).setup();
            TestSupport.waitFor(() -> !SCFFileLocalStorage.getInstance().getSurveyHelper().getAllSurveys().isEmpty());
            NavigationView drawer = main.get().findViewById(R.id.navigation);
            main.get().onNavigationItemSelected(drawer.getMenu().findItem(R.string.config_menu_survey_chooser));
            TestSupport.waitFor(() -> true);
            RecyclerView list = main.get().findViewById(R.id.rv_survey);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            // Row 2 is survey 7. The main screen is paused and stopped because the survey covers
            // it.
            list.getChildAt(2).performClick();
            main.pause().stop();

            // survey 7 is filled in; back in the chooser
            SurveyActivity survey = TestSupport.launch(shadowOf(main.get()).getNextStartedActivity());
            startQuestions(survey);
            ((EditText) survey.findViewById(R.id.survey_answer_text)).setText("Because");
            next(survey);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TestSupport.waitFor(() -> SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(7));
            survey.finish();
            main.restart().resume();
            TestSupport.waitFor(() -> true);
            // Once survey 7 is filled in, the chooser drops it after the main screen resumes.
            assertEquals("the chooser offers feedback 5 and survey 6 only", 2, list.getAdapter().getItemCount());

            // a new start within the cache window still holds and offers them
            main.pause().stop().destroy();
            // The drawer badge on a fresh signed-in start counts the same two surveys.
            drawer = TestSupport.startSignedIn().findViewById(R.id.navigation);
            assertEquals("2", ((TextView) drawer.getMenu().findItem(R.string.config_menu_survey_chooser).getActionView()).getText().toString());
        } finally {
            TestSupport.server().change(data -> data.getAsJsonArray("surveys").remove(2));
        }
    }

    /**
     * Taps the welcome page's fab, then waits until the answer layout exists and the question text
     * has loaded.
     */
    private static void startQuestions(SurveyActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.answer_layout) != null
                && ((TextView) activity.findViewById(R.id.question)).getText().length() > 0);
    }

    private static void choose(SurveyActivity activity, int position) {
        ListView choices = activity.findViewById(R.id.choice_list);
        // The list must be measured and laid out so that getChildAt returns the row view that is
        // passed with the click.
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 800);
        choices.performItemClick(choices.getChildAt(position), position, position);
    }

    private static void next(SurveyActivity activity) {
        TestSupport.waitFor(() -> true);
        // The search starts from the answer layout's grandparent, so it finds the fab beside the
        // current question rather than the first view with that id in the activity.
        View fab = ((ViewGroup) activity.findViewById(R.id.answer_layout).getParent().getParent()).findViewById(R.id.fab);
        // The step fails at once if the fab is hidden, instead of clicking a view that is not
        // shown.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        TestSupport.waitFor(() -> true);
    }
}
