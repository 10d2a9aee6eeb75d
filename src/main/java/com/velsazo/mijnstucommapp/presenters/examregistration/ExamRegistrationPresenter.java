/*
 * Forwards page and tab-visibility requests straight to the tabbed exam registration view, with no
 * state or logic of its own.
 */
package com.velsazo.mijnstucommapp.presenters.examregistration;

/**
 * Presenter for the contract.
 */

public class ExamRegistrationPresenter implements ExamRegistrationContract.Presenter {

    private ExamRegistrationContract.View view;

    public ExamRegistrationPresenter(ExamRegistrationContract.View view) {
        this.view = view;
    }

    @Override
    public void setTabsVisible(boolean visible) {
        view.setTabsVisible(visible);
    }

    @Override
    public void updatePage(int index) {
        view.updatePage(index);
    }
}
