/*
 * Subscribes the user to a timetable chosen from a search result, shown as a detail fragment
 * titled with the timetable menu label. addSubscription posts the result's id to the subscriptions
 * resource. On success it confirms with a toast, pops the back stack, hides the keyboard and flags
 * the timetable for a forced refresh. On failure it shows a generic error toast.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;

import okhttp3.RequestBody;

public class SearchController extends DefaultDetailFragment {

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_timetable);
    }

    /**
     * The timetable id is sent twice: as "timetable_id" in the JSON body and again as a query
     * parameter on the subscriptions URL.
     */
    public void addSubscription(SCFSearchResult result) {

        Gson json = new Gson();
        JsonObject obj = new JsonObject();
        obj.addProperty("timetable_id", result.getId());

        RequestBody post = RequestBody.create(SCFApi.JSON, json.toJson(obj));
        SCFExplorerApi.getInstance().postRequest(resources.getString(R.string.explorer_resource_subscriptions) + "?timetable_id=" + result.getId(), post, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object... object) {
                // The response arrives asynchronously, and the host activity may be gone by then.
                // Each UI step is guarded so that nothing touches a null activity.
                if (activity != null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_successfully_added), Toast.LENGTH_SHORT).show();
                    // Pops the top back-stack entry right away, returning the user to the previous
                    // screen.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    SCFUtils.hideKeyboard(activity);
                    // Marks the timetable, and with it the subscriptions, as needing a forced
                    // refresh, so the newly added timetable gets picked up.
                    SCFPreferencesLocalStorage.getInstance().setForceRefreshTimetable(true);
                }
            }

            @Override
            public void onFailure(String error, boolean statusCodeError) {
                // Any failure shows the same generic message; the error text and the
                // statusCodeError flag are not used.
                if (activity != null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
