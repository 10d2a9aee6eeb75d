/*
 * Fetches the first page of exam registration history and feeds it to the list view. loadHistory
 * sends one request with a fixed query, and the asynchronous callback sets the secondary section's
 * state and hands over the list. This presenter does not set the main section state.
 */
package com.velsazo.mijnstucommapp.presenters.examregistration;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.examregistration.SCFExamRegistration;
import com.velsazo.mijnstucommapp.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import java.util.ArrayList;
import java.util.HashMap;

  public class ExamRegistrationListPresenter implements ExamRegistrationListContract.Presenter {

    private ExamRegistrationListContract.View view;

    public ExamRegistrationListPresenter(ExamRegistrationListContract.View view) {
        this.view = view;
    }

    @Override
    public void loadHistory(SCFExplorerApi api, int forceLoad) {
        HashMap<String, String> map = new HashMap<>();
        // The query asks for history entries starting at index 0 with a count of 10, so only the
        // first ten entries are requested.
        map.put("type", "history");
        map.put("index", "0");
        map.put("count", "10");

        SCFExplorerApi.getInstance().getRequest(R.string.explorer_resource_exam_registration, forceLoad, map, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object... results) {
                // Null results or a null first element are ignored, so the section state and the
                // list stay as they were.
                if (results != null && results[0] != null) {
                    ArrayList<SCFExamRegistration> registrations = (ArrayList<SCFExamRegistration>) results[0];

                    // LOADED is set first and then overwritten by EMPTY when the list has no
                    // entries; updateView still runs with the empty list.
                    view.setSecondarySectionState(Section.State.LOADED);
                    if (registrations.isEmpty()) {
                        view.setSecondarySectionState(Section.State.EMPTY);
                    }
                    view.updateView(registrations);
                }
            }

            @Override
            public void onFailure(String response, boolean isAPIException) {
                // A failure only marks the secondary section as failed and does not call
                // updateView.
                view.setSecondarySectionState(Section.State.FAILED);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
