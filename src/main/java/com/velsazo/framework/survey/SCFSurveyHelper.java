package com.velsazo.framework.survey;

import android.content.Context;

import com.velsazo.framework.R;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFDateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

/**
 * Class to help with filtering of surveys.
 */
public class SCFSurveyHelper implements Serializable {

    private Context context;

    /**
     * The three lists never share a survey. A required survey goes only to mRequiredSurveys,
     * whatever its type.
     */
    private ArrayList<SCFSurvey> mSurveys;
    private ArrayList<SCFSurvey> mFeedbacks;
    private ArrayList<SCFSurvey> mRequiredSurveys;

    public SCFSurveyHelper(Context context) {
        this.context = context;
        mSurveys = new ArrayList<>();
        mFeedbacks = new ArrayList<>();
        mRequiredSurveys = new ArrayList<>();
    }

    /**
     * A new list each call, but it holds the same survey objects. Order is feedbacks, surveys,
     * required.
     */
    public ArrayList<SCFSurvey> getAllSurveys() {
        ArrayList<SCFSurvey> allSurveys = new ArrayList<>();
        allSurveys.addAll(mFeedbacks);
        allSurveys.addAll(mSurveys);
        allSurveys.addAll(mRequiredSurveys);
        return allSurveys;
    }


    /**
     * Only COMPLETED is left out; skipped and rejected surveys still count as uncompleted.
     */
    public ArrayList<SCFSurvey> getAllUncompletedSurveys() {
        ArrayList<SCFSurvey> uncompletedSurveys = new ArrayList<>();
        for (SCFSurvey survey : mFeedbacks) {
            if (survey.getState() != SCFSurvey.State.COMPLETED)
                uncompletedSurveys.add(survey);
        }

        for (SCFSurvey survey : mSurveys) {
            if (survey.getState() != SCFSurvey.State.COMPLETED)
                uncompletedSurveys.add(survey);
        }

        for (SCFSurvey survey : mRequiredSurveys) {
            if (survey.getState() != SCFSurvey.State.COMPLETED)
                uncompletedSurveys.add(survey);
        }

        return uncompletedSurveys;
    }

    /**
     * Replaces all three lists. Expired surveys are dropped here but not in addSurvey.
     */
    public void setSurveys(ArrayList<SCFSurvey> surveys) {
        mRequiredSurveys.clear();
        mFeedbacks.clear();
        mSurveys.clear();

        for (SCFSurvey survey : surveys) {
            DateTime endDate = SCFDateTime.parseDateTimeInUTC(survey.getEndDate());
            DateTime now = SCFDateTime.getCurrentUTCTime();

            // A survey whose end date parses to null is kept. One ending exactly now is kept too,
            // since isAfter is strict.
            if (endDate != null && now.isAfter(endDate))
                continue;

            if (SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId()))
                survey.complete();

            if (survey.isRequired()) {
                mRequiredSurveys.add(survey);
            } else {
                // A type id matching neither constant lands in no list.
                switch (survey.getSurveyTypeId()) {
                    case SCFSurveyConstants
                            .SURVEY_FEEDBACK:
                        mFeedbacks.add(survey);
                        break;
                    case SCFSurveyConstants
                            .SURVEY_SURVEY:
                        mSurveys.add(survey);
                        break;
                }
            }
        }
    }

    /**
     * No expiry or duplicate-id check, so adding the same id twice keeps both.
     */
    public void addSurvey(SCFSurvey survey) {
        if (survey.isRequired()) {
            mRequiredSurveys.add(survey);
        } else {
            switch (survey.getSurveyTypeId()) {
                case SCFSurveyConstants
                        .SURVEY_FEEDBACK:
                    mFeedbacks.add(survey);
                    break;
                case SCFSurveyConstants
                        .SURVEY_SURVEY:
                    mSurveys.add(survey);
                    break;
            }
        }
    }

    /**
     * Only feedbacks are searched, and every match is opened and written to storage.
     */
    public void openSurveyForId(int surveyID) {
        for (SCFSurvey survey : mFeedbacks) {
            if (survey.getId() == surveyID) {
                survey.open();
                updateFeedback(survey, true);
            }
        }
    }

    /**
     * newFeedbacks goes to storage. Unless overwriteState, a feedback already held keeps its state
     * there.
     */
    public void updateFeedbacks(ArrayList<SCFSurvey> newFeedbacks, boolean overwriteState) {
        if (!mFeedbacks.isEmpty()) {
            //Keep the old survey states
            for (SCFSurvey newSurvey : newFeedbacks) {
                for (SCFSurvey oldSurvey : mFeedbacks) {
                    if (oldSurvey.getId() == newSurvey.getId()) {
                        if (!overwriteState) {
                            newSurvey.setState(oldSurvey.getState());
                        }
                        // set does not change the list's size, so replacing during the loop raises
                        // no ConcurrentModificationException.
                        mFeedbacks.set(mFeedbacks.indexOf(oldSurvey), newSurvey);
                    }
                }
            }
            SCFFileLocalStorage.getInstance().replaceSurveys(newFeedbacks);
        } else {
            SCFFileLocalStorage.getInstance().replaceSurveys(newFeedbacks);
        }
    }

    public void updateFeedbacks(ArrayList<SCFSurvey> newFeedbacks) {
        updateFeedbacks(newFeedbacks, false);
    }

    /**
     * Here overwriteState true copies the held state onto the incoming object. Storage is
     * rewritten, with all surveys, even when no id matches.
     */
    public void updateFeedback(SCFSurvey updatedFeedback, boolean overwriteState) {
        for (SCFSurvey old : mFeedbacks) {
            if (old.getId() == updatedFeedback.getId()) {
                if (overwriteState) {
                    updatedFeedback.setState(old.getState());
                }
                mFeedbacks.set(mFeedbacks.indexOf(old), updatedFeedback);
            }
        }
        SCFFileLocalStorage.getInstance().replaceSurveys(getAllSurveys());
    }

    public void updateFeedback(SCFSurvey updatedFeedback) {
        updateFeedback(updatedFeedback, false);
    }

    public void removeFeedback(SCFSurvey surveyToRemove) {
        for (SCFSurvey old : mFeedbacks) {
            if (old.getId() == surveyToRemove.getId()) {
                // Removing inside the for-each is only allowed because of the break right after.
                // Only the first match is removed.
                mFeedbacks.remove(old);
                SCFFileLocalStorage.getInstance().replaceSurveys(getAllSurveys());
                break;
            }
        }
    }

    /**
     * Gets the next non-filled in survey.
     *
     * @return The next survey or null.
     */
    public SCFSurvey getNextSurvey() {
        // Goes by the filled-in preference, not by state, and returns the first such survey in
        // list order.
        for (SCFSurvey survey : mSurveys) {
            if (!SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId())) {
                return survey;
            }
        }
        return null;
    }

    /**
     * Gets the next open feedback.
     *
     * @return The next feedback or null.
     */
    public SCFSurvey getNextFeedback() {
        GregorianCalendar cal = new GregorianCalendar();
        for (SCFSurvey feedback : mFeedbacks) {
            // Returns the first OPEN feedback in list order whose cooldown has ended; the
            // filled-in preference is not checked.
            if (feedback.getState() == SCFSurvey.State.OPEN) {
                cal.clear();
                cal.setTime(SCFPreferencesLocalStorage.getInstance().getFeedbackCooldown(feedback.getId()));
                cal.add(Calendar.MINUTE, context.getResources().getInteger(R.integer.survey_cooldown_duration));
                if (!cal.after(new GregorianCalendar()))
                    return feedback;
            }
        }
        return null;
    }

    /**
     * Gets the next non-filled in required survey.
     *
     * @return The next required survey or null.
     */
    public SCFSurvey getNextRequiredSurvey() {
        for (SCFSurvey survey : mRequiredSurveys) {
            if (!SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId())) {
                return survey;
            }
        }
        return null;
    }

    /**
     * Checks if there are any non-filled in required surveys.
     *
     * @return If there are any non-filled in required surveys.
     */
    public boolean hasRequiredSurveys() {
        return getNextRequiredSurvey() != null;
    }

    /**
     * Checks if there are any feedbacks available.
     *
     * @return If there are any feedbacks available.
     */
    public boolean hasFeedback() {
        return mFeedbacks.size() > 0;
    }

    /**
     * Checks if there are any surveys.
     *
     * @return If there are any surveys.
     */
    public boolean hasSurveys() {
        return mSurveys.size() > 0;
    }

    /**
     * Gets a count of the remaining non-filled in surveys.
     *
     * @return The count of remaining surveys, feedbacks and required surveys.
     */
    public int getRemainingSurveyCount() {
        // Counts by the filled-in preference, so it can differ from getAllUncompletedSurveys,
        // which goes by state.
        int surveyCount = 0;
        for (SCFSurvey survey : mSurveys) {
            if (!SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId())) {
                surveyCount++;
            }
        }
        for (SCFSurvey survey : mFeedbacks) {
            if (!SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId())) {
                surveyCount++;
            }
        }

        for (SCFSurvey survey : mRequiredSurveys) {
            if (!SCFPreferencesLocalStorage.getInstance().getFeedbackFilledIn(survey.getId())) {
                surveyCount++;
            }
        }
        return surveyCount;
    }
}
