/*
 * Pairs the student card info screen with its presenter. The presenter loads the card and hands
 * back the last one loaded, and the view shows refresh state and detail rows.
 */
package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.user.StudentCard;

import java.util.ArrayList;

public interface StudentCardInfoContract {

    interface View {
        void setViewRefreshing(boolean state);
        void updateView(ArrayList<SCFDetailItem> detailItems);
    }

    interface Presenter{
        void getStudentCard(final int forceLoad);
        StudentCard getCachedStudentCard();
    }
}
