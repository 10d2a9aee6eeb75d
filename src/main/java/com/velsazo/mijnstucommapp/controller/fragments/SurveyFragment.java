/*
 * Takes the user through one feedback survey's questions, one star rating at a time, and posts all
 * the answers at the end. The survey comes in through setSurvey's arguments bundle. The first
 * onCreateOptionsMenu starts getQuestionsFromAPI, whose result reaches the retained questions list
 * through setQuestions. The rating bar writes each answer into the current question, and
 * showMenuItems chooses which of previous, next and send are visible. Next and send both go
 * through goToNextQuestion, which asks for a comment on low ratings. Past the last question,
 * sendFeedback posts the answers and then either returns to the last question or leaves.
 * currentQuestionNumber is the cursor that all of these steps read.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.answers.SCFAnswer;
import com.velsazo.framework.survey.questions.SCFQuestion;
import com.velsazo.framework.survey.questions.SCFQuestionFactory;
import com.velsazo.framework.utils.SCFDialog;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.callbacks.FeedbackCommentCallBack;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class SurveyFragment extends Fragment {
  /**
   * This is the bundle key that setSurvey writes and onCreate reads.
   */
  private static final String KEY_SURVEY = "key_survey";

  /**
   * This stays null until a load delivers a non-empty list. Rating, navigation and sending all
   * index into it with currentQuestionNumber.
   */
  private ArrayList<SCFQuestion> questions;
  /**
   * onSuccess fills this from the factory and onComplete hands it to setQuestions. If the request
   * fails, it keeps its previous value.
   */
  private ArrayList<SCFQuestion> questionArrayList;
  private TextView questionAmount;
  private TextView questionTextView;
  private RatingBar ratingBar;
  private SCFDialog dialog;

  private TextView tryAgainText;
  private Button tryAgainButton;

  /**
   * This stays between 0 and size-1 while the user is answering. It reaches size only in
   * nextQuestion, just before sendFeedback runs.
   */
  private int currentQuestionNumber;
  /**
   * The retained instance keeps this flag set, so a menu rebuilt after rotation does not download
   * the questions again. The retry button loads them regardless of it.
   */
  private boolean alreadyLoaded;
  private MenuItem nextMenuItem;
  private MenuItem previousMenuItem;
  private MenuItem sendMenuItem;
  private ProgressBar loadingSpinner;

  private Toolbar toolbar;
  /**
   * This holds the navigation icon that onActivityCreated removes, so that onStop can put it back.
   */
  private Drawable hamburgerIcon;

  private SCFSurvey survey;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments exist only if setSurvey was called before the fragment was created.
    survey = (SCFSurvey) getArguments().getSerializable(KEY_SURVEY);
    setRetainInstance(true);
    setHasOptionsMenu(true);
    // onCreate does not run again for a retained instance, so the position survives rotation and
    // is reset only for a new fragment.
    currentQuestionNumber = 0;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_question, menu);

    nextMenuItem = menu.findItem(R.id.action_next);
    previousMenuItem = menu.findItem(R.id.action_previous);
    sendMenuItem = menu.findItem(R.id.action_send);

    // The menu items are captured first so that onPreExecute can hide them while the questions
    // load.
    if (!alreadyLoaded) {
      new getQuestionsFromAPI().execute();
      alreadyLoaded = true;
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // All three items start hidden each time the menu is prepared. The check at the end shows them
    // again only when the current question has an answer.
    MenuItem menuItem = menu.findItem(R.id.action_previous);
    menuItem.setVisible(false);
    menuItem = menu.findItem(R.id.action_next);
    menuItem.setVisible(false);
    menuItem = menu.findItem(R.id.action_send);
    menuItem.setVisible(false);

    Drawable previousDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_previous);
    Drawable nextDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_next);
    Drawable sendDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_send);

    SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

    if(configHandler != null){
      int toolbarTextColor = configHandler.getToolbarTextColor();

      // Wrapping and then mutating gives each icon its own state, so the tint does not spread to
      // other users of the same drawable.
      previousDrawable = DrawableCompat.wrap(previousDrawable).mutate();
      nextDrawable = DrawableCompat.wrap(nextDrawable).mutate();
      sendDrawable = DrawableCompat.wrap(sendDrawable).mutate();
      DrawableCompat.setTint(previousDrawable, toolbarTextColor);
      DrawableCompat.setTint(nextDrawable, toolbarTextColor);
      DrawableCompat.setTint(sendDrawable, toolbarTextColor);
    }

    menu.findItem(R.id.action_previous).setIcon(previousDrawable);
    menu.findItem(R.id.action_next).setIcon(nextDrawable);
    menu.findItem(R.id.action_send).setIcon(sendDrawable);

    // Once the questions are loaded, the items follow the current answer again.
    if (questions != null && currentQuestionNumber < questions.size()
        && questions.get(currentQuestionNumber).getAnswer().getValue() != null) {
      showMenuItems();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.action_next:
        goToNextQuestion();
        return true;
      case R.id.action_previous:
        previousQuestion();
        return true;
      // Send and next share one path: on the last question, nextQuestion moves past the end and
      // that triggers sendFeedback.
      case R.id.action_send:
        goToNextQuestion();
        return true;
      // The home button is consumed without doing anything while a survey is open.
      case android.R.id.home:
        return true;
    }

    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.feedback, container, false);
    loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
    tryAgainButton = (Button) rootView.findViewById(R.id.try_again_button);
    tryAgainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A retry starts a fresh load, and its onPreExecute hides the menu items and shows the
        // spinner again.
        new getQuestionsFromAPI().execute();
      }
    });
    tryAgainText = (TextView) rootView.findViewById(R.id.try_again_text);
    questionAmount = (TextView) rootView.findViewById(R.id.question_amount);
    questionTextView = (TextView) rootView.findViewById(R.id.question);
    final ImageView smiley = (ImageView) rootView.findViewById(R.id.rating_smiley);

    ratingBar = (RatingBar) rootView.findViewById(R.id.answer).findViewById(R.id.rating_bar);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // setRating in updateViewsForCurrentQuestion also reaches this listener, with fromUser
        // false, so a change made in code is stored as the answer as well.
        if (questions == null) {
          return;
        }

        // The rating is rounded and stored as text, while the smiley truncates it. For example,
        // 3.5 stores "4" but shows ic_smiley_3.
        questions.get(currentQuestionNumber).getAnswer().setValue(Math.round(rating) + "");
        // The drawable is looked up by a name built from the rating; for example, rating 2.0 gives
        // "ic_smiley_2". getIdentifier returns 0 when no drawable has that name.
        smiley.setImageResource(getResources().getIdentifier("ic_smiley_" + (int)rating, "drawable", getActivity().getPackageName()));
        showMenuItems();

      }
    });

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The dialog and toolbar belong to the current activity, which changes with the configuration.
    dialog = new SCFDialog(getActivity());

    // Hide the hamburger icon
    toolbar = ((Toolbar) getActivity().findViewById(R.id.toolbar));
    hamburgerIcon = toolbar.getNavigationIcon();
    toolbar.setNavigationIcon(null);
    ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_feedback));

    // Retained questions are shown again in the new views after a configuration change.
    if (questions != null) {
      updateViewsForCurrentQuestion();
    }
  }

  private void setFeedbackViewsVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    tryAgainText.setVisibility(visibility);
    tryAgainButton.setVisibility(visibility);
  }

  /**
   * The survey request runs off the main thread, and the result is handed back through a post on
   * the spinner view.
   */
  private class getQuestionsFromAPI extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      if (nextMenuItem != null) {
        nextMenuItem.setVisible(false);
      }
      if (previousMenuItem != null) {
        previousMenuItem.setVisible(false);
      }
      if (sendMenuItem != null) {
        sendMenuItem.setVisible(false);
      }
      loadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {

      // The path is the surveys resource string, a slash and the survey id; for example, id 7
      // gives "…/7".
      SCFTerraApi.getInstance().useSync(true).getRequest(getResources().getString(R.string.terra_resource_surveys) + "/" + survey.getId(), ForceLoad.HARD_FORCE, false, null, new SCFInstitutionResponseHandler() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object... response) {

          // The first response element is taken as the list of raw question objects that the
          // factory turns into questions.
          ArrayList jsonObjectArrayList = (ArrayList) response[0];
          SCFQuestionFactory questionFactory = new SCFQuestionFactory();
          questionArrayList = questionFactory.createQuestions(jsonObjectArrayList);
        }

        @Override
        public void onFailure(String response, boolean isUnauthorized) {

        }

        // Online this runs on the main thread once the answer is there; offline it runs here in
        // doInBackground. The views are updated on the main thread in both cases.
        @Override
        public void onComplete() {
          loadingSpinner.post(new Runnable() {
            @Override
            public void run() {
              // This passes whatever onSuccess left behind. A null or empty list makes
              // setQuestions press back and leave the survey.
              setQuestions(questionArrayList);
              loadingSpinner.setVisibility(View.GONE);
            }
          });
        }
      });

      return null;
    }
  }

  /**
   * Storing the survey in the arguments lets onCreate recover it even when the system recreates
   * the fragment.
   */
  public void setSurvey(SCFSurvey survey) {
    this.survey = survey;
    Bundle arguments = new Bundle();
    arguments.putSerializable(KEY_SURVEY, survey);
    setArguments(arguments);
  }

  public void setQuestions(ArrayList<SCFQuestion> questions) {
    // A non-empty list replaces the current one and shows the question at the existing index. That
    // index is not reset, so a retained fragment resumes where it was.
    if (questions != null && !questions.isEmpty()) {
      this.questions = questions;
      updateViewsForCurrentQuestion();
    } else {
      getActivity().onBackPressed();
    }
  }


  private void updateViewsForCurrentQuestion() {
    SCFUtils.hideKeyboard(getActivity());

    // This guards against the cursor sitting at size, which happens after nextQuestion has moved
    // past the last question.
    if (currentQuestionNumber >= questions.size()) {
      return;
    }

    questionTextView.setText(questions.get(currentQuestionNumber).getText());
    SCFAnswer questionAnswer = questions.get(currentQuestionNumber).getAnswer();
    float value = 0;

    if (questionAnswer.getValue() != null) {
      // The rating listener stores the answer as text, so "4" becomes 4.0 here.
      value = Float.parseFloat(questionAnswer.getValue());
      showMenuItems();
    }

    ratingBar.setRating(value);
    // The counter is 1-based; for example, index 0 of 5 questions shows "1/5".
    questionAmount.setText((currentQuestionNumber+1) + "/" + (questions.size()));
  }

  /**
   * Send appears only on the last question and next only before it, and both require a rating
   * above 0. Previous appears on any question but the first. For example, with 5 questions, index
   * 4 and rating 3, send and previous show and next stays hidden.
   */
  private void showMenuItems() {
    SCFAnswer answer = questions.get(currentQuestionNumber).getAnswer();
    if (answer == null) {
      return;
    }
    if (sendMenuItem != null) {
      sendMenuItem.setVisible(Float.parseFloat(answer.getValue()) > 0 && currentQuestionNumber == questions.size() - 1);
    }
    if (nextMenuItem != null) {
      nextMenuItem.setVisible(Float.parseFloat(answer.getValue()) > 0 && currentQuestionNumber < questions.size() - 1);
    }
    if (previousMenuItem != null) {
      previousMenuItem.setVisible(currentQuestionNumber > 0);
    }
  }

  private void openCommentPopup() {
    // The comment popup appears only for ratings of 2 or less, and the callback receives both the
    // answer and this fragment.
    if (Float.parseFloat(questions.get(currentQuestionNumber).getAnswer().getValue()) <= 2) {
      FeedbackCommentCallBack feedbackCommentCallBack = new FeedbackCommentCallBack(questions.get(currentQuestionNumber).getAnswer(), SurveyFragment.this);

      Dialogs.showFeedbackCommentPopup(getActivity(), getActivity().getString(R.string.dialog_feedback_comment_title), getActivity().getString(R.string.dialog_feedback_comment_desc), feedbackCommentCallBack);
    }
  }

  public void goToNextQuestion() {
    // With a rating of 2 or less, only the popup opens and nextQuestion is not called here, so
    // advancing is left to the popup's callback; a rating of 3 moves on at once.
    if (Float.parseFloat(questions.get(currentQuestionNumber).getAnswer().getValue()) <= 2) {
      openCommentPopup();
    } else {
      nextQuestion();
    }
  }

  public void nextQuestion() {
    // The cursor is incremented first, so passing the last question (index equal to size) starts
    // the send.
    currentQuestionNumber++;

    if (currentQuestionNumber < questions.size()) {
      updateViewsForCurrentQuestion();
    } else if (currentQuestionNumber >= questions.size()) {
      sendFeedback();
    }
  }

  private void previousQuestion() {
    if (currentQuestionNumber > 0) {
      currentQuestionNumber--;
      updateViewsForCurrentQuestion();
    }
  }

  /**
   * The body has the form {"answers":[{"question_id","comment","answer"},…],"type":"Android"} and
   * is posted to the survey's answers resource.
   */
  private void sendFeedback() {

    try {
      Gson gson = new Gson();
      JsonObject jsonObject = new JsonObject();
      JsonArray answersArray = new JsonArray();

      for (SCFQuestion question : questions) {
        JsonObject answer = new JsonObject();
        answer.addProperty("question_id", question.getId());
        answer.addProperty("comment", question.getAnswer().getComment());
        answer.addProperty("answer", question.getAnswer().getValue());
        answersArray.add(answer);
      }

      jsonObject.add("answers", answersArray);
      jsonObject.addProperty("type", "Android");

      RequestBody requestBody = RequestBody.create(SCFApi.JSON, gson.toJson(jsonObject));

      SCFTerraApi.getInstance().useSync(false).postRequest(getResources().getString(R.string.terra_resource_surveys) + "/" + survey.getId() + "/"
              + getResources().getString(R.string.terra_resource_answers), requestBody, new SCFInstitutionResponseHandler() {
        // This handler instance is created for each post. onFailure sets the flag and onComplete
        // reads it.
        private boolean sendFailed;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object... response) {

          // Store the fact that this feedback was filled in
          SCFPreferencesLocalStorage.getInstance().storeFeedbackFilledIn(survey.getId());

					// Remove Survey
          SCFFileLocalStorage.getInstance().getSurveyHelper().removeFeedback(survey);
        }

        @Override
        public void onFailure(String response, boolean isUnauthorized) {
          sendFailed = true;
        }

        @Override
        public void onComplete() {
          final MainActivity mainActivity = ((MainActivity) getActivity());

          // The fragment may already be detached when the response arrives, and getActivity is
          // null then.
          if (mainActivity == null) {
            return;
          }

          SCFUtils.hideKeyboard(mainActivity);

          // A failed post returns to the last question, so the answers can be sent again.
          if (sendFailed) {
            // nextQuestion left the cursor at size, so it is moved back to the last valid index.
            currentQuestionNumber = questions.size() - 1;
            updateViewsForCurrentQuestion();
            return;
          }

          //Show message for thanks
          if (survey.getPopupThanks() == null || survey.getPopupThanks().equals("")) {
            mainActivity.onBackPressed();
            mainActivity.checkSurvey();
            return;
          }

          dialog.styleForStudySuccess(getResources().getString(R.string.feedback_thanks), survey.getPopupThanks(), R.drawable.ic_dialog_announcement);
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              getActivity().onBackPressed();
              mainActivity.checkSurvey();
            }
          });
          dialog.show();
        }
      });

    } catch(Exception e) {

    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // show hamburger again
    toolbar.setNavigationIcon(hamburgerIcon);
    ((MainActivity) getActivity()).reloadMenu();
  }

}
