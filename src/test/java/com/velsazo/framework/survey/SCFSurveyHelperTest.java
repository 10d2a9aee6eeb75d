/*
 * Checks SCFSurveyHelper as kept in SCFFileLocalStorage. Each step reads the helper from storage
 * again, so the tests also show what survives storing. Surveys are built with an id, a type, a
 * required flag and a far-future end date.
 */
package com.velsazo.framework.survey;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SCFSurveyHelperTest {

    private static SCFSurvey survey(int id, int type, boolean required) {
        SCFSurvey survey = new SCFSurvey();
        survey.setId(id);
        survey.setSurveyTypeId(type);
        survey.setRequired(required);
        survey.setEndDate("2099-01-01T00:00:00Z");
        return survey;
    }

    /**
     * Each call returns the helper as storage holds it now, so a change is seen only once saved
     * through an update method.
     */
    private static SCFSurveyHelper stored() {
        return SCFFileLocalStorage.getInstance().getSurveyHelper();
    }

    @Test
    public void newSurveysAreStoredBesideTheFeedbacksWhoseStateIsKept() {
        stored().updateFeedbacks(new ArrayList<>(Arrays.asList(survey(5, 1, false))));
        SCFSurvey later = stored().getAllSurveys().get(0);
        // Survey 5 is skipped and saved with updateFeedback, and the next update must keep this
        // state.
        later.skip();
        stored().updateFeedback(later);

        // Survey 5 comes again beside two type 2 surveys, of which only 7 is required.
        stored().updateFeedbacks(new ArrayList<>(Arrays.asList(survey(5, 1, false), survey(6, 2, false), survey(7, 2, true))));
        SCFSurveyHelper surveys = stored();
        assertEquals(3, surveys.getAllSurveys().size());
        // Survey 5 keeps its SKIPPED state rather than being replaced by the new copy.
        assertEquals(SCFSurvey.State.SKIPPED, surveys.getAllSurveys().get(0).getState());
        // Survey 5, the only type 1 survey, is skipped, and no survey comes back as the next
        // feedback.
        assertNull(surveys.getNextFeedback());
        assertEquals(7, surveys.getNextRequiredSurvey().getId());
    }

    @Test
    public void aFilledInSurveyIsCompletedAndNoLongerRequired() {
        stored().updateFeedbacks(new ArrayList<>(Arrays.asList(survey(5, 1, false), survey(7, 2, true))));
        assertTrue(stored().hasRequiredSurveys());
        // Filling in is recorded by id in the preferences storage. The helper read afterwards
        // still counts both as completed.
        SCFPreferencesLocalStorage.getInstance().storeFeedbackFilledIn(7);
        SCFPreferencesLocalStorage.getInstance().storeFeedbackFilledIn(5);

        SCFSurveyHelper surveys = stored();
        assertFalse(surveys.hasRequiredSurveys());
        assertTrue(surveys.getAllUncompletedSurveys().isEmpty());
        assertNull(surveys.getNextFeedback());
        assertEquals(0, surveys.getRemainingSurveyCount());
    }
}
