/*
 * Loads the student card through the shared explorer API, keeps the card, and turns it into
 * labelled detail rows for the view. The rows and their order come from a JSON map in a string
 * resource, and each key picks one card field. The view's refresh indicator is switched on at
 * request start and off at completion.
 */
package com.velsazo.mijnstucommapp.controller.presenters.studentcard;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.user.StudentCard;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StudentCardInfoPresenter implements StudentCardInfoContract.Presenter {

    private static final String TAG = "StudentCardInfoPresent";
    private Resources resources;
    /**
     * Set on each successful response with a non-null card; until then it is null, and
     * getCachedStudentCard hands out an empty StudentCard instead.
     */
    private StudentCard studentCard;
    private StudentCardInfoContract.View view;

    public StudentCardInfoPresenter(StudentCardInfoContract.View view, Context context) {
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
                // A null card leaves both the view and the stored card unchanged.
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
        studentCard = card;
        ArrayList<SCFDetailItem> detailItems = new ArrayList<>();
        Gson gson = new Gson();
        // Only the map's keys are read, in the order the JSON lists them, which LinkedHashMap
        // keeps. A key gives its row whatever its Boolean value, so {"email":true,"city":false}
        // yields an email row and then a city row.
        LinkedHashMap<String, Boolean> mapSettings = gson.fromJson(resources.getString(R.string.listview_student_card_info_visibility_editability_map), new TypeToken<LinkedHashMap<String, Boolean>>() {}.getType());

        for (String setting : mapSettings.keySet()) {
            detailItems.add(getDetailItem(setting, card));
        }

        this.view.updateView(detailItems);
    }

    private SCFDetailItem getDetailItem(String setting, StudentCard card) {
        switch (setting) {
            case "phone_number":
                return new SCFDetailItem(R.string.detail_student_card_phone_number, card.getTelephoneNumber());
            case "email":
                return new SCFDetailItem(R.string.detail_student_card_email, card.getEmail());
            case "address":
                return new SCFDetailItem(R.string.detail_student_card_address, card.getAddress());
            case "postal_code":
                return new SCFDetailItem(R.string.detail_student_card_postal_code, card.getPostalCode());
            case "city":
                return new SCFDetailItem(R.string.detail_student_card_city, card.getResidence());
        }
        // A key with no case still produces a row, labelled with the platform's unknown-name
        // string and showing "-".
        return new SCFDetailItem(android.R.string.unknownName, "-");
    }

    @Override
    public StudentCard getCachedStudentCard() {
        // Never returns null, so callers can read fields without a null check.
        return studentCard != null ? studentCard : new StudentCard();
    }
}
