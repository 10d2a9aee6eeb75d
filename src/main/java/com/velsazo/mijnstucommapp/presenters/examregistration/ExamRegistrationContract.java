/*
 * Pairs a view and a presenter for the exam registration tabs; the presenter relays page changes
 * and tab visibility to the view.
 */
package com.velsazo.mijnstucommapp.presenters.examregistration;

/**
 * MVP contract for the exam registration tabs.
 */

public interface ExamRegistrationContract {

    interface View{
        void updatePage(int position);
        void setTabsVisible(boolean visible);
    }

    interface Presenter{
        void updatePage(int position);
        void setTabsVisible(boolean visible);
    }

}
