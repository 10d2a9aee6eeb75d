/*
 * Loads the questions of one survey from the Terra API and shows them one at a time, each with an
 * answer child fragment chosen by the question's visual type. The answer fragment reports back
 * through the SurveyAnswerChangedListener methods: changed answers are stored as survey progress,
 * and valid or invalid input shows or hides the floating button that advances. The survey, the
 * question list, the current index and the current question are shared fields that drive every
 * view update. setSurvey must be called before the fragment is shown, because the fetch builds its
 * path from the survey id. Moving past the last question replaces this screen with
 * SurveyThanksFragment.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyProgress;
import com.velsazo.framework.survey.questions.SCFQuestion;
import com.velsazo.framework.survey.questions.SCFQuestionFactory;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.listeners.SurveyAnswerChangedListener;

import java.util.ArrayList;

public class SurveyContentFragment extends Fragment implements SurveyAnswerChangedListener {
    private FloatingActionButton fab;

    private TextView questionAmount;
    private TextView questionText;
    private TextView questionTextView;

    private Button tryAgainButton;
    private TextView tryAgainText;

    private SCFSurvey survey;
    private ProgressBar loadingSpinner;
    private ArrayList<SCFQuestion> questions;
    private int currentQuestionNumber;
    private SCFQuestion currentQuestion;
    private boolean alreadyLoaded;
    private MenuItem nextMenuItem, previousMenuItem, sendMenuItem;
    private ArrayList<SCFQuestion> questionArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the questions, the index and alreadyLoaded across a
        // configuration change, so only the views are rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The fetch starts when the options menu is first created. Because the instance is
        // retained, alreadyLoaded stays true when the menu is rebuilt after rotation, so the
        // questions are not downloaded again.
        if (!alreadyLoaded) {
            new getQuestionsFromAPI().execute();
            alreadyLoaded = true;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This will go to the previous question
            case android.R.id.home:
                // The home button steps back one question. On the first question previousQuestion
                // leaves the screen instead.
                previousQuestion();
                return true;

        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey, container, false);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        tryAgainButton = (Button) view.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry runs a new task instance, so its failed flag starts out false, and
                // onPreExecute hides the retry views again.
                new getQuestionsFromAPI().execute();
            }
        });
        tryAgainText = (TextView) view.findViewById(R.id.try_again_text);


        questionAmount = (TextView) view.findViewById(R.id.question_amount);
        questionText = (TextView) view.findViewById(R.id.question_text);
        questionTextView = (TextView) view.findViewById(R.id.question);

        SCFConfigHandler config = SCFConfigHandler.getInstance();
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The button stays hidden until the answer fragment reports valid input, or until the
        // current question already has an answer value.
        fab.hide();
        fab.setBackgroundTintList(ColorStateList.valueOf(config.getPrimaryColor()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextQuestion();
            }
        });

        // A retained instance gets a new view after rotation, so show the current question again.
        if (questions != null && currentQuestion != null) {
            updateViewsForCurrentQuestion();
        }

        return view;
    }

    /**
     * An unknown visual type falls back to stars, and "swipe_to_choose" reuses the text fragment.
     * The answer fragment replaces the previous one in answer_layout and is not put on the back
     * stack, so back does not step through answers. It is a child of this fragment, so leaving the
     * last question also destroys its view, which stores that answer.
     */
    private void insertNewAnswerFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SurveyAnswerFragment answerFragment;
        // For example, "swipe_to_choose" and "text" both get a SurveyAnswerTextFragment, and a
        // type such as "ranking" falls to the default branch and gets stars.
        switch (currentQuestion.getVisualType()) {
            case "date_time":
                answerFragment = new SurveyAnswerDateFragment();
                break;
            case "stars":
                answerFragment = new SurveyAnswerStarsFragment();
                break;
            case "single_choice":
                answerFragment = new SurveyAnswerSingleChoiceFragment();
                break;
            case "slider":
                answerFragment = new SurveyAnswerSliderFragment();
                break;
            case "text":
                answerFragment = new SurveyAnswerTextFragment();
                break;
            case "multiple_choice":
                answerFragment = new SurveyAnswerMultipleChoiceFragment();
                break;
            case "email":
                answerFragment = new SurveyAnswerEmailFragment();
                break;
            case "phone":
                answerFragment = new SurveyAnswerPhoneFragment();
                break;
            case "swipe_to_choose":
                answerFragment = new SurveyAnswerTextFragment();
                break;
            default:
                answerFragment = new SurveyAnswerStarsFragment();
        }

        // set the listener
        answerFragment.setAnswerChangedListener(this);

        // set the question options
        answerFragment.setQuestionOptions(currentQuestion.getOptions());

        // put the question id in the answer fragment
        answerFragment.setQuestionId(currentQuestion.getId());
        // The survey id comes from the survey field, so this needs setSurvey to have been called.
        answerFragment.setSurveyId(survey.getId());

        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.answer_layout, answerFragment, "answerFragment")
                .commit();
    }

    @Override
    public void answerChanged(SCFSurveyProgress surveyProgress) {
        // Each change is stored. SurveyThanksFragment later posts this survey's stored entries.
        SCFFileLocalStorage.getInstance().addSurveyProgress(surveyProgress);
    }

    /**
     * The answer fragment calls this once its input is valid. Showing the button lets the user
     * move on.
     */
    @Override
    public void answerCorrectlyFilledIn() {
        Log.v("Survey", "answerCorrectlyFilledIn");
        fab.show();
    }

    @Override
    public void answerNotCorrectlyFilledIn() {
        Log.v("Survey", "answerNotCorrectlyFilledIn");
        fab.hide();
    }

    /**
     * This lets an answer fragment advance by itself, taking the same path as a tap on the button.
     */
    @Override
    public void goToNextQuestion() {
        nextQuestion();
    }


    private void setFeedbackViewsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        tryAgainText.setVisibility(visibility);
        tryAgainButton.setVisibility(visibility);
    }


    /**
     * The survey must be set before the fragment is added, because the fetch and each answer
     * fragment read its id.
     */
    public void setSurvey(SCFSurvey survey) {
        this.survey = survey;
    }

    /**
     * A null or empty list closes the survey with a back press. If the fetch reached neither
     * onSuccess nor onFailure, questionArrayList is still null and ends up here. A non-empty list always
     * restarts at index 0.
     */
    public void setQuestions(ArrayList<SCFQuestion> questions) {

        if (questions != null && !questions.isEmpty()) {

            this.questions = questions;

            currentQuestionNumber = 0;
            currentQuestion = questions.get(currentQuestionNumber);
            updateViewsForCurrentQuestion();
        } else {
            // An empty result has no question to show, so the survey screen is left at once.
            getActivity().onBackPressed();
        }

    }

    private void updateViewsForCurrentQuestion() {

        // After the thanks fragment is popped from the back stack, the index equals the list size,
        // for example 5 of 5. This return then skips inserting an answer fragment and setting the
        // texts.
        if (currentQuestionNumber >= questions.size()) {
            return;
        }

        insertNewAnswerFragment();

        // The keyboard is hidden because the previous answer fragment may have left a text field
        // focused.
        SCFUtils.hideKeyboard(getActivity());
        questionTextView.setText(currentQuestion.getText());

        // check if we need to show the fab
        if (currentQuestion.getAnswer().getValue() != null) {
            showFab();
        }

        // The addition runs left to right, so at index 2 of 5 questions this gives 3 + "/" + 5,
        // which is "3/5".
        questionAmount.setText(currentQuestionNumber + 1 + "/" + questions.size());
        questionText.setText(String.format(getString(R.string.survey_question_text), currentQuestionNumber + 1));
    }

    private void showFab() {

        if (currentQuestion.getAnswer() == null) {
            return;
        }

        fab.show();
    }

    public void nextQuestion() {
        // The index is raised before it is checked. With 5 questions, advancing from index 4 gives
        // 5, which is not below the size, so the thanks screen is shown.
        currentQuestionNumber++;

        if (currentQuestionNumber < questions.size()) {
            currentQuestion = questions.get(currentQuestionNumber);
            updateViewsForCurrentQuestion();
        } else if (currentQuestionNumber >= questions.size()) {

            // all questions answered, show the thanks fragment
            FragmentManager manager = getFragmentManager();
            // The thanks fragment goes into the activity's container through the parent fragment
            // manager and is added to the back stack, so back returns to this fragment with the
            // index left at the list size.
            FragmentTransaction trans = manager.beginTransaction();

            SurveyThanksFragment thanksFragment = new SurveyThanksFragment();
            thanksFragment.setSurvey(survey);

            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            trans.replace(R.id.container, thanksFragment, "surveyThanksFragment");
            trans.addToBackStack(null);

            trans.commit();

        }
    }

    private void previousQuestion() {

        // At index 0 there is no earlier question, so the survey screen is left through the
        // activity's back handling.
        if (currentQuestionNumber > 0) {
            currentQuestionNumber--;
            currentQuestion = questions.get(currentQuestionNumber);
            updateViewsForCurrentQuestion();

        } else {
            getActivity().onBackPressed();
        }

    }

    // getting questions from terra api
    private class getQuestionsFromAPI extends AsyncTask<Void, Void, Void> {

        /**
         * This flag is set by onFailure and read in the posted runnable to choose between the
         * retry views and the question list.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            setFeedbackViewsVisible(false);
            if (nextMenuItem != null) nextMenuItem.setVisible(false);
            if (previousMenuItem != null) previousMenuItem.setVisible(false);
            if (sendMenuItem != null) sendMenuItem.setVisible(false);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The handler runs on the main thread once the answer is there, after doInBackground
            // has returned. The path is the surveys resource, "/", then the survey id, so survey
            // must be set before execute.
            SCFTerraApi.getInstance().useSync(true).getRequest(getResources().getString(R.string.terra_resource_surveys) + "/" + survey.getId(), ForceLoad.HARD_FORCE, false, null, new SCFInstitutionResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object... data) {
                    // The first data element is the raw question list. The factory turns it into
                    // SCFQuestion objects, which the posted runnable then passes to setQuestions.
                    ArrayList questions = (ArrayList) data[0];

                    SCFQuestionFactory factory = new SCFQuestionFactory();
                    questionArrayList = factory.createQuestions(questions);
                }

                @Override
                public void onFailure(String message, boolean doRetry) {
                    failed = true;
                }

                @Override
                public void onComplete() {
                    // Offline this runs here in doInBackground, so the views are updated on the
                    // main thread. This may close the screen through setQuestions before the
                    // spinner is hidden.
                    loadingSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the retry text and button appear. Otherwise the list,
                            // which may be null or empty, goes to setQuestions.
                            if (failed) {
                                setFeedbackViewsVisible(true);
                            } else {
                                setQuestions(questionArrayList);
                            }
                            loadingSpinner.setVisibility(View.GONE);
                        }
                    });
                }
            });
            return null;
        }
    }


}
