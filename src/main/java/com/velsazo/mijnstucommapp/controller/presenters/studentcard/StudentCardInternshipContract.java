/*
 * Pairs the student card internship screen with its presenter, which loads the card; the view
 * shows refresh state and internship detail rows.
 */
package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import com.velsazo.framework.UI.SCFDetailItem;

import java.util.ArrayList;

public interface StudentCardInternshipContract {

    interface View {
        void setViewRefreshing(boolean state);
        void updateView(ArrayList<SCFDetailItem> detailItems);
    }

    interface Presenter{
        void getStudentCard(final int forceLoad);
    }
}
