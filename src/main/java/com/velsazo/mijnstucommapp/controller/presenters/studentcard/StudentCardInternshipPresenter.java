/*
 * Loads the student card through the shared explorer API and shows details of its first internship
 * as labelled rows. A string-array resource lists which fields appear and in what order. Each
 * entry is mapped to a row, and rows with a null or empty value are dropped. Unlike the info
 * presenter, nothing is kept between requests. The view's refresh indicator is on from request
 * start to completion.
 */
package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.user.StudentCard;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class StudentCardInternshipPresenter implements StudentCardInternshipContract.Presenter {

    private static final String TAG = "StudentCardInternship";
    private Resources resources;

    private StudentCardInternshipContract.View view;

    public StudentCardInternshipPresenter(StudentCardInternshipContract.View view, Context context) {
        this.view = view;
        this.resources = context.getResources();
    }

    @Override
    public void getStudentCard(int forceLoad) {
        SCFExplorerApi.getInstance().getRequest(R.string.explorer_resource_student_card, forceLoad, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                view.setViewRefreshing(true);
            }

            @Override
            public void onFailure(String errorMessage, boolean errorVisible) {
                Log.e(TAG, errorMessage);
            }

            @Override
            public void onSuccess(Object... responseObject) {
                if (responseObject[0] != null)
                    generatePropertiesList((StudentCard) responseObject[0]);
            }

            @Override
            public void onComplete() {
                view.setViewRefreshing(false);
            }
        });
    }

    private void generatePropertiesList(StudentCard card) {
        ArrayList<SCFDetailItem> detailItems = new ArrayList<>();
        // For example, entries listview_show_company and listview_show_email with an empty
        // internship email give a single company row.
        String[] visibilities = resources.getStringArray(R.array.listview_student_card_internship_visibility);

        for (int i = 0; i < visibilities.length; i++) {
            SCFDetailItem item = getDetailItem(visibilities[i], card);
            // The "-" placeholder is not empty, so unknown entries and a card without internships
            // still produce rows.
            if (item.getDetailString() != null && !item.getDetailString().isEmpty())
                detailItems.add(item);
        }

        view.updateView(detailItems);
    }

    private SCFDetailItem getDetailItem(String visibility, StudentCard card) {
        // Only the first internship in the list is read. With a null card or no internships, every
        // entry becomes a row labelled R.string.unknown with "-", one per array entry.
        if (card != null && card.getInternship() != null && !card.getInternship().isEmpty()) {
            switch (visibility) {
                case "listview_show_phone_number":
                    return new SCFDetailItem(R.string.detail_student_card_phone_number, card.getInternship().get(0).getPhoneNumber());
                case "listview_show_company":
                    return new SCFDetailItem(R.string.detail_student_card_company, card.getInternship().get(0).getCompany());
                case "listview_show_email":
                    return new SCFDetailItem(R.string.detail_student_card_email, card.getInternship().get(0).getEmail());
                case "listview_show_city":
                    return new SCFDetailItem(R.string.detail_student_card_city, card.getInternship().get(0).getResidence());
            }
            // An entry with no case is labelled with the platform's unknown-name string instead.
            return new SCFDetailItem(android.R.string.unknownName, "-");
        } else {
            return new SCFDetailItem(R.string.unknown, "-");
        }
    }
}
