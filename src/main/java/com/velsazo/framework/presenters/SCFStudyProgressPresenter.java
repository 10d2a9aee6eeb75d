package com.velsazo.framework.presenters;

import com.velsazo.framework.studyprogress.SCFStudyProgress;

import java.util.ArrayList;

/**
 * Utility class that presents the SCFStudyProgress object to any kind of View
 *
 * @see SCFStudyProgress
 */
public class SCFStudyProgressPresenter extends SCFPresenter {

    /**
     * Reference of the study progress
     */
    protected SCFStudyProgress studyProgress;

    /**
     * Adds no detail items. The base constructor's list is replaced by another empty one.
     */
    public SCFStudyProgressPresenter(SCFStudyProgress studyProgress) {
        this.studyProgress = studyProgress;
        this.presentableItems = new ArrayList<>();
    }
}
