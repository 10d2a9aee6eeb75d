/*
 * Declares the view and presenter pair for the exam registration history list: the presenter loads
 * registrations through an API request and pushes the list and the section states back to the
 * view.
 */
package com.velsazo.mijnstucommapp.presenters.examregistration;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.examregistration.SCFExamRegistration;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import java.util.ArrayList;

public interface ExamRegistrationListContract {

    interface View {
        void updateView(ArrayList<SCFExamRegistration> examRegistrations);

        void setMainSectionState(Section.State state);

        void setSecondarySectionState(Section.State state);
    }

    interface Presenter {
        void loadHistory(SCFExplorerApi api, int forceLoad);
    }
}
