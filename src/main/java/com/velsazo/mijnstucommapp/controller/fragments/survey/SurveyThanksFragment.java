/*
 * Thanks the user for filling in a survey and sends its answers. The survey is kept in the
 * fragment arguments, so setSurvey must run before the fragment is added. One second after the
 * activity is created, every stored progress entry of this survey is built into a JSON body and
 * posted to the survey's answers resource. On success the survey is marked filled in and the
 * stored progress is removed. For a required survey the close icon appears on both success and
 * failure.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyProgress;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.SurveyActivity;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;

import okhttp3.RequestBody;

/**
 * Shows the survey's thanks texts and posts the stored answers of this survey to its answers
 * resource.
 */
public class SurveyThanksFragment extends Fragment {
    private static final String KEY_SURVEY = "key_survey";

    private SCFSurvey survey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The survey is read from the arguments rather than relying on the field. A fragment
        // rebuilt by the framework keeps its arguments, but setSurvey is not called on it again.
        survey = (SCFSurvey) getArguments().getSerializable(KEY_SURVEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_thanks, container, false);

        TextView title = (TextView) view.findViewById(R.id.survey_welcome_title);
        TextView description = (TextView) view.findViewById(R.id.survey_welcome_description);

        title.setText(survey.getThanksTitle());
        description.setText(survey.getThanksDescription());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // send the feedback after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendFeedback();
            }
        }, 1000);
    }

    public void setSurvey(SCFSurvey survey) {
        this.survey = survey;
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SURVEY, survey);
        setArguments(arguments);
    }

    private void sendFeedback() {

        // try catch exporting file to json
        try {
            Gson gson = new Gson();

            JsonObject parentObject = new JsonObject();
            JsonArray answersArray = new JsonArray();
            JsonObject currentObject;

            // the type should always be Android
            String type = "Android";

            // in a for loop, add this survey's answers to the jsonArray
            for (SCFSurveyProgress progress : SCFFileLocalStorage.getInstance().getSurveyProgress()) {
                // Stored progress can hold entries of other surveys, and only the entries whose
                // survey id matches are sent.
                if (progress.getSurveyId() != survey.getId())
                    continue;
                currentObject = new JsonObject();

                // Each entry becomes, for example, {"question_id": 7, "comment": "", "answer":
                // "4"}. The body then has the form {"answers": [...], "type": "Android"}.
                currentObject.addProperty("question_id", progress.getCurrentQuestionId());
                currentObject.addProperty("comment", "");
                currentObject.addProperty("answer", progress.getCurrentQuestionValue());

                answersArray.add(currentObject);
            }

            // add the answers array to the answers parameter
            parentObject.add("answers", answersArray);
            parentObject.addProperty("type", type);

            // create an object with the json string to finally send it to the API
            RequestBody requestBody = RequestBody.create(SCFApi.JSON, gson.toJson(parentObject));

            // The path is the surveys resource, "/", the survey id, "/", then the answers
            // resource. Unlike the question fetch, this request does not use sync mode.
            SCFTerraApi.getInstance().useSync(false).postRequest(getResources().getString(R.string.terra_resource_surveys) + "/" + this.survey.getId() + "/" + getResources().getString(R.string.terra_resource_answers), requestBody, new SCFInstitutionResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object... data) {

                    // Marking the survey filled in and clearing the stored progress happen only on
                    // success. The stored surveys stay, so the others are still offered.
                    SCFPreferencesLocalStorage.getInstance().storeFeedbackFilledIn(survey.getId());

                    SCFFileLocalStorage.getInstance().removeSurveyProgress();

                    // The response may arrive after the fragment has left its activity, hence the
                    // null check. The cast requires the host to be a SurveyActivity.
                    if (survey.isRequired() && getActivity() != null) {
                        ((SurveyActivity) getActivity()).showCloseIcon();
                    }
                }

                @Override
                public void onFailure(String message, boolean doRetry) {

                    if (survey.isRequired() && getActivity() != null) {
                        ((SurveyActivity) getActivity()).showCloseIcon();
                    }


                }

                @Override
                public void onComplete() {

                    // The cast requires the host to be a DefaultActivity. When the fragment is
                    // still attached, the keyboard is hidden after either outcome.
                    DefaultActivity activity = (DefaultActivity) getActivity();
                    if (activity != null) {
                        SCFUtils.hideKeyboard(activity);

                        if (survey.getPopupTitle() != null) {
                            survey.getPopupTitle().equals("");
                        }

                    }

                }
            });
        } catch (Exception ignored) {
        }

    }

}
